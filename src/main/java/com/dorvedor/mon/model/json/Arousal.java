/*
 * Gson-mapped record of a single timestamp under the JSON key "time", with Lombok @Data accessors.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Data;

@Data
public class Arousal {

    @SerializedName("time")
    private Date time;

    public Arousal(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }
}
