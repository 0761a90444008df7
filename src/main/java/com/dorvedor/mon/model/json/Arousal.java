package com.dorvedor.mon.model.json;

import com.c.a.a.c;

import java.util.Date;

import lombok.Data;

/**
 * Lombok skips generating getTime because it is written by hand.
 */
@Data
public class Arousal {

    @c(a = "time")
    private Date time;

    public Arousal(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }
}
