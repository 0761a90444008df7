package com.dorvedor.mon.bluetooth.connection;

import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;

/**
 * Callbacks for a listener, keyed by its notification method, that receives messages and
 * notifications.
 */
public interface NotificationListener {
    String getNotificationMethod();
    void onMessage(String msg);
    void onNotification(NotificationRpc context);
}
