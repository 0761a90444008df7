package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.connection.NotificationListener;

/**
 * Listeners are registered, and looked up by the notification method they handle.
 */
public interface DeviceRegistry {

    void registerListener(final NotificationListener device);

    void unregisterListener(final NotificationListener device);

    boolean hasListener(final String method);

    NotificationListener getListener(final String method);
}
