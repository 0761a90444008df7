/*
 * Immutable Serializable pair of strings from a key exchange, a master pair key and a session key,
 * with Lombok accessors.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import java.io.Serializable;

import lombok.Data;

@Data
public class KeyExchangeResult implements Serializable {

    private final String masterPairKey;
    private final String sessionKey;

    public KeyExchangeResult(String masterPairKey, String sessionKey) {
        this.masterPairKey = masterPairKey;
        this.sessionKey = sessionKey;
    }
}
