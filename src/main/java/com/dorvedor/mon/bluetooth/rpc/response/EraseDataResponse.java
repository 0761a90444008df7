/*
 * Serializable holder for the time-to-finish value of an erase-data reply, whose JSON key is
 * capitalized as TimeToFinish.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class EraseDataResponse implements Serializable{
    @SerializedName("TimeToFinish")
    long timeToFinish;

    public EraseDataResponse(long timeToFinish) {
        this.timeToFinish = timeToFinish;
    }
}
