/*
 * Gson-mapped event record that pairs a timestamp under "time" with an event string under "event".
 * Lombok @Data supplies the accessors, equals, hashCode and toString.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Data;

@Data
public class CSR {

    @SerializedName("time")
    private Date time;

    @SerializedName("event")
    private String event;

    public CSR(Date time, String event) {
        this.time = time;
        this.event = event;
    }

    public Date getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }
}
