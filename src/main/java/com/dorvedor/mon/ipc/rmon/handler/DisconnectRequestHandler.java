/*
 * Handles an IPC disconnect request by sending a disconnect RPC to the device, then, 200 ms later,
 * disconnecting the Bluetooth controller, and 500 ms after that shutting it down. The request's
 * objects are kept in fields so the delayed finishDisconnect can use them. A shared replySent flag
 * ensures the IPC client gets exactly one reply: an error if the RPC fails before success is sent,
 * otherwise success.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.request.DisconnectRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class DisconnectRequestHandler implements RequestHandler {

    protected IpcRequest request;
    protected IpcClient ipcResponder;
    protected AccessoryService accessoryService;
    protected BluetoothController bluetoothController;
    protected AtomicBoolean replySent;

    @Override
    public void handleRequest(final IpcRequest request, final IpcClient ipcResponder, final AccessoryService accessoryService, final BluetoothController bluetoothController, final CommandCallback cb) {

        this.request = request;
        this.ipcResponder = ipcResponder;
        this.accessoryService = accessoryService;
        this.bluetoothController = bluetoothController;
        // The callback reads this local while finishDisconnect reads the field; both point to the
        // same flag, so whichever path flips it first owns the reply.
        final AtomicBoolean replySent = new AtomicBoolean(false);
        this.replySent = replySent;

        DisconnectRpcRequest rpcRequest = new DisconnectRpcRequest();
        rpcRequest.setCallback(new RpcRequest.RpcCallback() {
            @Override
            public void onError(ErrorRpc errorRpc) {
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Received error when trying to disconnect form FG");
                if (replySent.compareAndSet(false, true)) {
                    ipcResponder.sendResult(IpcResponseFactory.errorResponse(request, errorRpc.getCode().intValue(), errorRpc.getMessage()));
                }
            }

            // An RPC timeout sends nothing here; the client still gets success from
            // finishDisconnect.
            @Override
            public void onTimeout() {

            }

            @Override
            public void execute() {

            }
        });

        // The disconnect proceeds on a fixed timer whether or not the RPC answers, so an error
        // that arrives after success has gone out is dropped.
        bluetoothController.sendRpc(rpcRequest);

        // Finish the disconnect after 200 ms
        new TimeoutThread(200, new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                finishDisconnect();
            }
        }).start();

    }

    protected void finishDisconnect() {

        bluetoothController.disconnect();

        if (replySent.compareAndSet(false, true)) {
            ipcResponder.sendResult(IpcResponseFactory.successResponse(request));
        }

        // Shutdown waits a further 500 ms, after both the disconnect call and the reply.
        new TimeoutThread(500, new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                bluetoothController.shutdown();
            }
        }).start();
    }
}
