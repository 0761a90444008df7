/*
 * Carries a flow generator state under the FGState JSON key and converts both ways with Gson
 * through getJson and fromJson; EnterMaskFitResponse extends it.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FgStateResponse implements Serializable {
    @SerializedName("FGState")
    protected FlowGenState fgState;

    public FgStateResponse(String fgState) {
        this.fgState = EnumUtil.findByAnnotationValue(FlowGenState.class, fgState);
    }

    /**
     * Gson serializes by the runtime class, so on a subclass its extra fields are written too.
     */
    public String getJson() {
        return GsonFactory.createGson().toJson(this);
    }

    public static FgStateResponse fromJson(String json) {
        return GsonFactory.createGson().fromJson(json, FgStateResponse.class);
    }
}
