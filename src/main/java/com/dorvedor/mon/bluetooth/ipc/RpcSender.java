package com.dorvedor.mon.bluetooth.ipc;

import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;

/**
 * Something that can send RPCs.
 */
public interface RpcSender {

    /**
     * Sends an RPC over the transport.
     *
     * @param request The request to be sent.
     */
    void send(RpcRequest request);
}
