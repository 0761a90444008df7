/*
 * Test handler that waits three seconds and then re-issues a command described in the request
 * bundle, with its own data bundle, through the command callback. No direct result is sent to the
 * IPC client.
 */
package com.dorvedor.mon.ipc.rmon.handler.test;

import android.os.Bundle;
import android.os.Handler;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcCommand;

public final class DelayedResponseHandler implements RequestHandler {
    @Override
    public final void handleRequest(final IpcRequest ipcCommand, final IpcClient ipcClient, AccessoryService accessoryService, BluetoothController bluetoothController, final CommandCallback commandCallback) {
        // new Handler() binds to the calling thread's Looper, so the runnable runs on that thread
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Bundle commandBundle = ipcCommand.getBundle();
                Bundle dataBundle = commandBundle.getBundle("data");
                // "command" is an enum ordinal. If it is absent, getInt returns 0 and the first
                // IpcCommand is used. An out-of-range value throws here.
                IpcCommand command = IpcCommand.values()[commandBundle.getInt("command")];
                commandCallback.sendRequest(
                        new DefaultCommand(command, dataBundle, null)
                );
            }
        }, 3000L);
    }
}
