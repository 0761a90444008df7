/*
 * Reply to an enter-mask-fit request: the flow generator state inherited from FgStateResponse plus
 * a mask-fit pressure, parsed from JSON through fromJson.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EnterMaskFitResponse extends FgStateResponse{
    @SerializedName("maskFitPressure")
    private final float maskFitPressure;

    public EnterMaskFitResponse(String state, float maskFitPressure) {
        super(EnumUtil.findByAnnotationValue(FlowGenState.class, state));
        this.maskFitPressure = maskFitPressure;
    }

    public static EnterMaskFitResponse fromJson(String json) {
        return GsonFactory.createGson().fromJson(json, EnterMaskFitResponse.class);
    }
}
