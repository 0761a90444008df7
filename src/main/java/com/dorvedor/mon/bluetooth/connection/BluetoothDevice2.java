package com.dorvedor.mon.bluetooth.connection;

import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;

/**
 * Callbacks for a named device that receives messages and notifications.
 */
public interface BluetoothDevice2 {
    String getDeviceName();
    void onMessageReceived(String msg);
    void onNotificationReceived(NotificationRpc context);
}
