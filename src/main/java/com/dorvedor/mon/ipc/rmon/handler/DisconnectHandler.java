package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.service.AccessoryService;
import com.dorvedor.mon.bluetooth.service.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcCommand;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

/**
 * Replies with success right after calling disconnect. The reply does not depend on how the
 * disconnect turns out.
 */
public final class DisconnectHandler implements RequestHandler {
    @Override
    public final void handleRequest(IpcCommand cmd, IpcClient ipcR,
                                    AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback callback) {
        bluetoothController.disconnect();
        ipcR.sendResult(IpcResponseFactory.successResponse(cmd));
    }
}
