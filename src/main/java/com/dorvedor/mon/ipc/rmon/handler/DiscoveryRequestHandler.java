package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

/**
 * Starts a Bluetooth discovery and replies with success at once. Found devices and the discovery
 * start and end arrive later as notifications.
 */
public final class DiscoveryRequestHandler implements RequestHandler {
    @Override
    public final void handleRequest(IpcRequest cmd, IpcClient ipcR,
                                    AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback callback) {
        bluetoothController.startDiscovery();
        ipcR.sendResult(IpcResponseFactory.successResponse(cmd));
    }
}
