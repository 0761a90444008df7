package com.dorvedor.mon.bluetooth.rpc.response;

import com.c.a.a.c;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

import lombok.Data;

@Data
public class TransferBlockSizeRpc implements Serializable {
    @c(a = "xferBlockSize")
    private final int transferBlockSize;

    public TransferBlockSizeRpc(int transferBlockSize) {
        this.transferBlockSize = transferBlockSize;
    }

    public static TransferBlockSizeRpc fromJson(String jsonObject) {
        return GsonFactory.createGson().a(jsonObject, TransferBlockSizeRpc.class);
    }
}
