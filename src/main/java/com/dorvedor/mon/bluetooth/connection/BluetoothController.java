package com.dorvedor.mon.bluetooth.connection;

import android.bluetooth.BluetoothDevice;

import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcErrors;

/**
 * Receivers drive this: adapter state changes call setConnectionState, discovery broadcasts call
 * onDiscoveryStarted and onDiscoveryFinished, and accepted reconnections call acceptConnection.
 */
public interface BluetoothController extends IpcErrors {
    void acceptConnection(android.bluetooth.BluetoothDevice device);
    void clearPairing();
    void setConnectionState(BluetoothConnectionStatus connectionState);
    void disconnect();
    void connectTo(BluetoothDevice device);
    void reconnect();
    void sendRequest(RpcRequest rpcRequest);
    void startScan();
    boolean isReady();
    void onDiscoveryFinished();
    void onDiscoveryStarted();
    boolean isPaired(BluetoothDevice device);
    void disconnectDevice(BluetoothDevice device);
    void resetConnection();
    BluetoothDevice getConnectedDevice();
    BluetoothConnectionStatus getConnectionState();
}
