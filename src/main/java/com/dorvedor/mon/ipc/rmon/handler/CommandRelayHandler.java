/*
 * Sends the device a logged-data request with no parameters and, once it answers, replays a
 * command carried in the originating IPC request to the accessory service. The RPC response body
 * is not read; it only triggers the relay. Nothing is relayed in clinical mode or when the request
 * has no bundle.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.request.GetLoggedDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonIpcDelegate;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

public final class CommandRelayHandler extends RpcHandler {

    @Override
    protected final void processRpcResponse(ResponseRpc response) {

        ServicePreferences.getServiceInstance();
        boolean isClinicalMode = ServicePreferences.isClinicalMode();
        if(isClinicalMode){
            return;
        }

        Bundle response_bundle = request.getBundle();
        if (response_bundle == null) {
            return;
        }

        // A missing KEY_COMMAND yields -1, which is still passed to IpcCommand.forId.
        int commandId = response_bundle.getInt("KEY_COMMAND", -1);
        Bundle dataBundle = response_bundle.getBundle("KEY_DATA");

        // Relays the stored command to the accessory service
        RmonIpcDelegate delegate = new RmonIpcDelegate(ipcResponder);
        IpcRequest ipcCommand = new IpcRequest(IpcCommand.forId(commandId), dataBundle);
        this.accessoryService.handleIpcMessage(delegate, ipcCommand);
    }

    @Override
    protected final RpcRequest createRpcRequest(IpcRequest cmd) {
        // Logged data request without parameters
        GetLoggedDataRpcRequest rpcRequest = new GetLoggedDataRpcRequest(new GetLoggedDataRpcRequest.GetLoggedDataRpcParams[0]);
        rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, cmd));
        return rpcRequest;
    }
}
