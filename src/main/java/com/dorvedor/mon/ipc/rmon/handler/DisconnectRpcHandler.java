/*
 * Handles the flow generator's reply to a disconnect RPC. A true result triggers a local
 * DISCONNECT request through accessoryService and forgets the keys stored under the connection's
 * fgIdentifier; a false result or an RPC error is sent back as an error response.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonIpcDelegate;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import com.dorvedor.mon.utils.log.AppLogger;

public final class DisconnectRpcHandler extends RpcHandler {
    @Override
    protected final void processRpcResponse(ResponseRpc responseRpc) {
        // The RPC result is cast to Boolean; for a false result the request fails with code 0 and
        // an empty message, and nothing is disconnected.
        final boolean disconnected = (Boolean) responseRpc.getResult(rpcCommand);
        if (!disconnected) {
            ipcResponder.sendResult(IpcResponseFactory.errorResponse(request, 0, ""));
            return;
        }

        // Now send the actual disconnection command to the accessoryService
        IpcRequest disconnectCommand = new IpcRequest(IpcCommand.DISCONNECT);
        accessoryService.handleIpcMessage(new RmonIpcDelegate(ipcResponder), disconnectCommand);

        String masterPairKey = accessoryService.getConnectionState().fgIdentifier;

        MasterKeyStore.getInstance().forgetKeys(masterPairKey);
    }

    @Override
    protected final void handleError(ErrorRpc errorRpc) {
        String errorRpcMessage = "Error Code:" + " " +
                errorRpc.getCode() + ", " +
                "Error Message:" + " " +
                errorRpc.getMessage() + ", " +
                "FlowGenState:" + " " +
                errorRpc.getData();

        // Log code, message and data of the error
        AppLogger.logEvent(AppLogger.LogCategory.RPC, "Error!! RPC Response error: " + errorRpcMessage);
        // The error reply is built from the RPC error itself, after the log line.
        ipcResponder.sendResult(IpcResponseFactory.errorResponseFromRpc(request, errorRpc));
    }
}
