package com.dorvedor.mon.bluetooth.rpc.response;

import com.c.a.a.c;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApplyUpgradeResponseRpc implements Serializable{
    @c(a = "confirmResult")
    private final String confirmResult;
    @c(a = "estimatedApplySec")
    private final int estimatedApplySec;

    public ApplyUpgradeResponseRpc(String confirmResult, int estimatedApplySec) {
        this.confirmResult = confirmResult;
        this.estimatedApplySec = estimatedApplySec;
    }

    public static ApplyUpgradeResponseRpc fromJson(String json) {
        return GsonFactory.createGson().a(json, ApplyUpgradeResponseRpc.class);
    }
}
