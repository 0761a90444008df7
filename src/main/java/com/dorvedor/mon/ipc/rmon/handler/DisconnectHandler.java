/*
 * Drops the Bluetooth connection and answers the request with success.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

public final class DisconnectHandler implements RequestHandler {
    @Override
    public final void handleRequest(IpcRequest cmd, IpcClient ipcR,
                                    AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback callback) {
        bluetoothController.disconnect();
        // The success reply follows the disconnect call directly, with no check of its outcome, so
        // it acknowledges the request rather than confirming that the link is down.
        ipcR.sendResult(IpcResponseFactory.successResponse(cmd));
    }
}
