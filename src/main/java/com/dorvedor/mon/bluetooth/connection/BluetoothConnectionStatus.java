/*
 * Lists the Bluetooth link states, each fixed with three flags that the receivers query to decide
 * whether to act or to accept a reconnect.
 */
package com.dorvedor.mon.bluetooth.connection;

public enum BluetoothConnectionStatus {
    BLUETOOTH_ON(false, true, false),
    BLUETOOTH_OFF(false, true, true),
    SOCKET_BROKEN(false, true, true),
    SOCKET_NOT_CONNECTED(false, true, false),
    SOCKET_RECONNECTING(false, false, false),
    SOCKET_CONNECTED(true, false, false);

    public boolean connected;
    public boolean disconnected;
    public boolean reconnectAllowed;

    /**
     * Arguments come as connected, reconnectAllowed, disconnected, which is not field order:
     * BLUETOOTH_OFF(false, true, true) is not connected, may reconnect and counts as disconnected.
     */
    private BluetoothConnectionStatus(boolean connected, boolean reconnectAllowed, boolean disconnected) {
        this.connected = connected;
        this.reconnectAllowed = reconnectAllowed;
        this.disconnected = disconnected;
    }

    public final boolean allowReconnect() {
        return this.reconnectAllowed;
    }

    public final boolean hasBeenDisconnected() {
        return this.disconnected;
    }

    public final boolean isConnected() {
        return this.connected;
    }
}
