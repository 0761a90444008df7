/*
 * Holds the numeric Status and Reason codes of a JSON reply, read through two getters.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class DefaultResponse {

    @SerializedName("Status")
    private int status;

    @SerializedName("Reason")
    private int reason;

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }
}
