/*
 * Builds the GenerateAuthCodeRpcRequest from the request bundle's TOKEN string and KEY_LOCATION
 * int, which reads as 0 when missing, and attaches an RpcResponseCallback tying the RPC reply to
 * the originating IPC request.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.request.GenerateAuthCodeRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest;

public final class GenerateAuthCodeHandler extends RpcHandler {
    @Override
    protected final RpcRequest createRpcRequest(IpcRequest ipcRequest) {
        String token = ipcRequest.getBundle().getString("TOKEN");
        int keyLocation = ipcRequest.getBundle().getInt("KEY_LOCATION");
        GenerateAuthCodeRpcRequest request = new GenerateAuthCodeRpcRequest(token, keyLocation);
        request.setCallback(new RpcResponseCallback(request, ipcRequest));
        return request;
    }
}
