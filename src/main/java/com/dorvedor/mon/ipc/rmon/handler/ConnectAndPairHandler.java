/*
 * Starts a connection to the requested Bluetooth device, bonding first when it is not yet paired,
 * and reports which path was started. Any current connection is dropped and the device's stored
 * keys are forgotten before either path, so neither path starts with stored keys for that address.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.model.manager.MasterKeyStore;

public final class ConnectAndPairHandler implements RequestHandler {
    @Override
    public final void handleRequest(IpcRequest cmd, IpcClient ipcR, AccessoryService accessoryService,
                                    BluetoothController bluetoothController, CommandCallback callback) {
        // Disconnect before connecting or pairing
        bluetoothController.disconnect();

        // Check if the requested device is already paired
        Bundle bundle = cmd.getBundle();
        BluetoothDevice device = bundle.getParcelable("KEY_CONNECT_DEVICE");

        // The paired check runs before the keys are forgotten; forgetKeys is called with the
        // device's Bluetooth address.
        boolean isPaired = bluetoothController.isPaired(device);

        // Forget any stored keys of the device
        MasterKeyStore.getInstance().forgetKeys(device.getAddress());

        // The reported status is the zero-based position of the constant
        int status;
        if (isPaired) {
            // STATUS_PAIRED is 1, so this branch reports 0; STATUS_NOT_PAIRED is 2, so the other
            // branch reports 1.
            status = ConnectStatus.STATUS_PAIRED - 1;
            bluetoothController.connectDevice(device);
        } else {
            status = ConnectStatus.STATUS_NOT_PAIRED - 1;
            bluetoothController.bondDevice(device);
        }

        Bundle responseBundle = new Bundle();
        responseBundle.putInt("KEY_CONNECT_AND_PAIR_STATUS", status);
        // The reply goes out right after connectDevice or bondDevice is called, so it reports the
        // path chosen, not the result of the connection.
        ipcR.sendResult(IpcResponseFactory.successResponseWithBundle(cmd, responseBundle));
    }

    final static class ConnectStatus {
        public static final int STATUS_PAIRED = 0x1;

        public static final int STATUS_NOT_PAIRED = 0x2;
        public static final int STATUS_FAILED = 0x3;

        private final static int[] STATUS_VALUES = new int[]{
                STATUS_PAIRED,
                STATUS_NOT_PAIRED,
                STATUS_FAILED
        };
    }
}
