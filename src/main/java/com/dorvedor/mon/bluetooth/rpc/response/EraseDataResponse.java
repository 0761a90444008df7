package com.dorvedor.mon.bluetooth.rpc.response;

import com.c.a.a.c;

import java.io.Serializable;

import lombok.Data;

@Data
public class EraseDataResponse implements Serializable{
    @c(a = "TimeToFinish")
    long timeToFinish;

    public EraseDataResponse(long timeToFinish) {
        this.timeToFinish = timeToFinish;
    }
}
