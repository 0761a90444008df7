/*
 * Test handler that blocks the calling thread for a delay given in the request bundle and then
 * sends a success result. It lets the IPC client exercise its timeout handling.
 */
package com.dorvedor.mon.ipc.rmon.handler.test;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

public final class TimeoutSimulationHandler implements RequestHandler {
    @Override
    public final void handleRequest(IpcRequest ipcCommand, IpcClient ipcClient, AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback commandCallback) {
        Bundle bundle = ipcCommand.getBundle();
        // If the key is absent, getLong returns 0, so the reply is sent at once.
        long timeout = bundle.getLong("KEY_TEST_TIMEOUT_DELAY");
        try {
            // Blocks whatever thread called handleRequest, which is the point of the simulation.
            Thread.sleep(timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ipcClient.sendResult(
                IpcResponseFactory.successResponse(ipcCommand)
        );
    }
}
