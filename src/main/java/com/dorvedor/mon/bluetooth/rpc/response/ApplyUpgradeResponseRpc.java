/*
 * Immutable reply to an apply-upgrade request, built from JSON by Gson through fromJson, with
 * Lombok getters, equals, hashCode and toString.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApplyUpgradeResponseRpc implements Serializable{
    @SerializedName("confirmResult")
    private final String confirmResult;
    @SerializedName("estimatedApplySec")
    private final int estimatedApplySec;

    public ApplyUpgradeResponseRpc(String confirmResult, int estimatedApplySec) {
        this.confirmResult = confirmResult;
        this.estimatedApplySec = estimatedApplySec;
    }

    /**
     * Gson returns null when json is null and throws JsonSyntaxException on malformed JSON.
     */
    public static ApplyUpgradeResponseRpc fromJson(String json) {
        return GsonFactory.createGson().fromJson(json, ApplyUpgradeResponseRpc.class);
    }
}
