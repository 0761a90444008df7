package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.connection.BluetoothDevice2;

/**
 * Listeners are registered, and looked up by the notification method they handle.
 */
public interface DeviceRegistry {

    void registerListener(final BluetoothDevice2 device);

    void unregisterListener(final BluetoothDevice2 device);

    boolean hasListener(final String method);

    BluetoothDevice2 getListener(final String method);
}
