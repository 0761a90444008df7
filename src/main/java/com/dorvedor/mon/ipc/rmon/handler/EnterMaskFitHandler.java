/*
 * Sends a request that moves the device into mask-fit mode at a pressure taken from the IPC
 * bundle. After the shared flow-generator response handling, a successful reply that leaves the
 * device in THERAPY also cancels any logged-data sync.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.request.EnterMaskFitRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;

public final class EnterMaskFitHandler extends FlowGenStateHandler {
    /**
     * Builds the bundle that createRpcRequest reads, so both sides must use the same
     * "KEY_MASK_FIT_PRESSURE" key.
     */
    public static Bundle bundleWithMaskFitPressure(float f) {
        Bundle bundle = new Bundle();
        bundle.putFloat("KEY_MASK_FIT_PRESSURE", f);
        return bundle;
    }

    @Override
    protected final RpcRequest createRpcRequest(IpcRequest ipcCommand) {
        // If the bundle lacks the key, the request's DEFAULT_MASK_FIT_PRESSURE is used instead.
        EnterMaskFitRpcRequest request = new EnterMaskFitRpcRequest(
                ipcCommand.getBundle().getFloat("KEY_MASK_FIT_PRESSURE", EnterMaskFitRpcRequest.DEFAULT_MASK_FIT_PRESSURE));
        request.setCallback(new RpcHandler.RpcResponseCallback(request, ipcCommand));
        return request;
    }

    @Override
    protected final void processRpcResponse(ResponseRpc rpcResponse) {
        // The superclass handles the response first, so the connection state checked below is read
        // after that handling.
        super.processRpcResponse(rpcResponse);

        // in therapy mode the logged data transfer is cancelled
        if ((!rpcResponse.isError()) &&
                (accessoryService.getConnectionState().flowGenState == FlowGenState.THERAPY)) {
            LoggedDataSyncer.cancelLoggedData(accessoryService);
        }
    }
}
