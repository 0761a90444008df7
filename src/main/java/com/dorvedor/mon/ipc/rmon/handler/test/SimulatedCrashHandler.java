/*
 * Test handler whose only action is to throw a RuntimeException, letting callers check how a crash
 * inside a request handler is handled.
 */
package com.dorvedor.mon.ipc.rmon.handler.test;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;

public final class SimulatedCrashHandler implements RequestHandler {
    @Override
    public final void handleRequest(IpcRequest ipcCommand, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback commandCallback) {
        // Thrown on the calling thread before any response is sent.
        throw new RuntimeException("Simulated Service Crash");
    }
}
