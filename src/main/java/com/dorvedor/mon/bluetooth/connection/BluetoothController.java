/*
 * Declares the Bluetooth connection contract: connecting, bonding and reconnecting devices,
 * sending RPC requests and asking for incoming data, starting and cancelling discovery, and
 * reporting the paired state, the connected device and the current status.
 */
package com.dorvedor.mon.bluetooth.connection;

import android.bluetooth.BluetoothDevice;

import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcErrors;

/**
 * Receivers drive this: adapter state changes call onConnectionStatusChanged, discovery broadcasts
 * call notifyDiscoveryStarted and notifyDiscoveryEnded, and accepted reconnections call
 * reconnectDevice.
 */
public interface BluetoothController extends IpcErrors {
    void reconnectDevice(android.bluetooth.BluetoothDevice device);
    void registerReceivers();
    void onConnectionStatusChanged(BluetoothConnectionStatus connectionState);
    void disconnect();
    void shutdown();
    void connectDevice(BluetoothDevice device);
    void bondDevice(BluetoothDevice device);
    void sendRpc(RpcRequest rpcRequest);
    void requestIncomingData();
    void startDiscovery();
    boolean cancelDiscovery();
    void notifyDiscoveryEnded();
    void notifyDiscoveryStarted();
    boolean isPaired(BluetoothDevice device);
    void resetRpcIds();
    BluetoothDevice getConnectedDevice();
    /**
     * Receivers read this status, and its allowReconnect and connected flags decide whether a
     * reconnect is accepted or a BLUETOOTH_ON change is passed on.
     */
    BluetoothConnectionStatus getConnectionStatus();
}
