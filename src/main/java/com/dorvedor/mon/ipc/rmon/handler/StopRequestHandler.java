package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

/**
 * RMON IPC stop request handler
 * <p/>
 * <p>Stops the Bluetooth discovery.
 * Returns success from the request</p>
 */
public final class StopRequestHandler implements RequestHandler {

    /**
     * Success is sent as soon as cancelDiscovery() returns; nothing waits for the discovery to
     * actually stop.
     */
    @Override
    public final void handleRequest(final IpcRequest request, final IpcClient ipcResponder, final AccessoryService accessoryService, final BluetoothController bluetoothController, final CommandCallback cb) {
        bluetoothController.cancelDiscovery();
        ipcResponder.sendResult(IpcResponseFactory.successResponse(request));
    }
}
