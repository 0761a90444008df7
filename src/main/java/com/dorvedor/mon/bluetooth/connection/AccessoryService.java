/*
 * Joins the command dispatcher, IPC client and device registry roles into one contract with
 * Bluetooth-side hooks: connection status changes, messages fanned out to listeners, FlowGenState
 * updates, the device address and incoming notifications.
 */
package com.dorvedor.mon.bluetooth.connection;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.ipc.command.CommandDispatcher;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.DeviceRegistry;
import com.dorvedor.mon.ipc.command.IpcClient;

public interface AccessoryService extends CommandDispatcher, IpcClient, DeviceRegistry {
    void onConnectionStatusChanged(BluetoothConnectionStatus state);
    void dispatchToListeners(String message);

    DeviceConnectionStatus getConnectionState();
    void updateFlowGenState(FlowGenState flowGenState);
    void setDeviceAddress(String address);

    void onNotification(NotificationRpc context);
}
