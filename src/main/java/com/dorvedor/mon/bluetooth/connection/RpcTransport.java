package com.dorvedor.mon.bluetooth.connection;

import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;

public interface RpcTransport {
    void open();
    void onDataReceived(byte[] d);
    void sendRequest(RpcRequest req, RpcCallback cb);

    /**
     * onResponse carries no data and only signals that the request completed.
     */
    public interface RpcCallback {
        void onResponse();
    }
}
