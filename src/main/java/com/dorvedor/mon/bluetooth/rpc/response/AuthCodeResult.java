/*
 * Immutable Serializable holder for one auth code string, with Lombok-generated accessors.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class AuthCodeResult implements Serializable {
    private final String authCode;

    public AuthCodeResult(String authCode) {
        this.authCode = authCode;
    }
}
