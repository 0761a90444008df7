/*
 * Holds the transfer block size read from a JSON reply, parsed with a Gson built by GsonFactory.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

import lombok.Data;

@Data
public class TransferBlockSizeRpc implements Serializable {
    /**
     * Gson maps this to the JSON key xferBlockSize rather than the field name.
     */
    @SerializedName("xferBlockSize")
    private final int transferBlockSize;

    public TransferBlockSizeRpc(int transferBlockSize) {
        this.transferBlockSize = transferBlockSize;
    }

    public static TransferBlockSizeRpc fromJson(String jsonObject) {
        return GsonFactory.createGson().fromJson(jsonObject, TransferBlockSizeRpc.class);
    }
}
