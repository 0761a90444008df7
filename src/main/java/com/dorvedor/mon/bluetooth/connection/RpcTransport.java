package com.dorvedor.mon.bluetooth.connection;

import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;

public interface RpcTransport {
    void cancel();
    void decodeBytes(byte[] d);
    void send(RpcRequest req, Callback cb);

    /**
     * onComplete carries no data and only signals that the request completed.
     */
    public interface Callback {
        void onComplete();
    }
}
