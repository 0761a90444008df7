/*
 * Answers a status request with the accessory service's current connection state. Also provides a
 * matching pair of helpers that put the status into a bundle and read it back under
 * KEY_CURRENT_STATUS.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

public final class CurrentStatusHandler implements RequestHandler {
    /** Creates a new bundle holding the specified status. */
    public static Bundle createStatusBundle(DeviceConnectionStatus status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_CURRENT_STATUS", status);
        return bundle;
    }

    public static DeviceConnectionStatus getStatusFromBundle(Bundle bundle) {
        // Setting the class loader first lets the bundle resolve the DeviceConnectionStatus class
        // when it was unparcelled in another process, before get() reads it.
        bundle.setClassLoader(DeviceConnectionStatus.class.getClassLoader());
        return (DeviceConnectionStatus) bundle.get("KEY_CURRENT_STATUS");
    }

    @Override
    public final void handleRequest(IpcRequest cmd, IpcClient ipcR,
                                    AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback callback) {
        ipcR.sendResult(IpcResponseFactory.successResponseWithBundle(cmd, createStatusBundle(accessoryService.getConnectionState())));
    }
}
