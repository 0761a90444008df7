/*
 * Registers a broadcast receiver for Bluetooth ACL-connected events on the accessory service's
 * context, then immediately answers the IPC request with success. The receiver is handed the same
 * IPC client that receives the reply.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.dorvedor.mon.bluetooth.receiver.AclConnectedReceiver;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

/**
 * Handler to register for the Bluetooth Device ACL_CONNECTED intent
 */
public final class AclConnectedHandler implements RequestHandler {

  @Override
  public void handleRequest(IpcRequest request, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback databaseApi) {
    IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
    Context applicationContext = accessoryService.getContext();
    // A new receiver object is registered on each request, and Android keeps each registration
    // separately, so repeated requests add further receivers rather than replacing one.
    applicationContext.registerReceiver(new AclConnectedReceiver(ipcResponder), intentFilter);

    // The success reply is built from the original request and sent right after registration,
    // without waiting for any broadcast to arrive.
    RmonResponse<IpcResponse> response = IpcResponseFactory.successResponse(request);
    ipcResponder.sendResult(response);
  }
}
