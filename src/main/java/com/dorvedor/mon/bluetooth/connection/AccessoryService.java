package com.dorvedor.mon.bluetooth.connection;

import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.ipc.command.CommandDispatcher;
import com.dorvedor.mon.ipc.command.ConnectionStatusListener;
import com.dorvedor.mon.ipc.command.DeviceRegistry;
import com.dorvedor.mon.ipc.command.IpcClient;

/**
 * Joins the connection status, command dispatch, IPC and device registry roles, and adds callbacks
 * for Bluetooth state, messages and notifications.
 */
public interface AccessoryService extends ConnectionStatusListener, CommandDispatcher, IpcClient, DeviceRegistry {
    void onConnectionStateChanged(BluetoothConnectionStatus state);
    void onMessage(String message);

    void onNotification(NotificationRpc context);
}
