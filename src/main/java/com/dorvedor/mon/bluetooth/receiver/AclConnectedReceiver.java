/*
 * Turns each ACL-connected broadcast into an FG_RECONNECT RmonNotification for the IpcClient given
 * at construction, storing the remote device in the bundle. BluetoothReconnectReceiver answers the
 * same broadcast by checking the device itself; this one leaves every decision to whoever receives
 * the notification.
 */
package com.dorvedor.mon.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.RmonNotification;

public final class AclConnectedReceiver extends BroadcastReceiver {
    private IpcClient listener;
    private BluetoothDevice device;

    public AclConnectedReceiver() {
    }

    public AclConnectedReceiver(IpcClient eventListener) {
        this.listener = eventListener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every ACL connection is forwarded as an FG_RECONNECT notification through sendNotification,
        // with no name or pairing check.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            this.device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Bundle bundleParams = new Bundle();
            // Receivers read the device back using the key FG_RECONNECT.name().
            bundleParams.putParcelable(IpcNotification.FG_RECONNECT.name(), this.device);
            RmonNotification notification = new RmonNotification(IpcNotification.FG_RECONNECT, bundleParams);
            this.listener.sendNotification(notification);
        }
    }
}
