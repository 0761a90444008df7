package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.device.BluetoothDevice2;

/**
 * Devices are registered, and looked up by MAC address string.
 */
public interface DeviceRegistry {

    void register(final BluetoothDevice2 device);

    void unregister(final BluetoothDevice2 device);

    boolean hasDevice (final String macAddress);

    BluetoothDevice2 getDevice(final String macAddress);
}
