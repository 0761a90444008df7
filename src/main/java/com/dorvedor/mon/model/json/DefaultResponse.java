package com.dorvedor.mon.model.json;

import com.c.a.a.c;

/**
 * No constructor or setter fills these fields here, so both read 0 unless set from outside.
 */
public class DefaultResponse {

    @c(a = "Status")
    private int status;

    @c(a = "Reason")
    private int reason;

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }
}
