package com.dorvedor.mon.model.manager;

/**
 * Process-wide holder of the FIG session key. KeyExchangeHandler sets it from the key exchange,
 * RpcDispatcher reads it to choose the encrypted FIG instance, and it is cleared on every connect,
 * disconnect and when the device keys are forgotten.
 */
public final class ModelHolder {
    private static ModelHolder instance;

    public volatile String sessionKey;

    private ModelHolder() {
    }

    public static synchronized ModelHolder getInstance() {
        if (instance == null) {
            instance = new ModelHolder();
        }
        return instance;
    }
}
