/*
 * Holds the date and time from a get-date-time reply, parsed by Gson; how the dateTime text
 * becomes a Date depends on how GsonFactory configures Gson.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class GetDateTimeResponse implements Serializable{
    @SerializedName("dateTime")
    private final Date dateTime;

    public GetDateTimeResponse(Date dateTime) {
        this.dateTime = dateTime;
    }

    public static GetDateTimeResponse fromJson(String json) {
        return GsonFactory.createGson().fromJson(json, GetDateTimeResponse.class);
    }

}
