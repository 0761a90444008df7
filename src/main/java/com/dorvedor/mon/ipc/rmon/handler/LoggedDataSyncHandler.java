/*
 * Answers an IPC request by broadcasting a SYNCING_GLD notification whose flag tells whether any
 * listener is registered for logged-data notifications, then replies success. No RPC is sent to
 * the device.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

public final class LoggedDataSyncHandler implements RequestHandler {

  protected IpcClient ipcResponder;
  protected AccessoryService accessoryService;
  protected BluetoothController bluetoothManager;
  protected CommandCallback databaseApi;

  @Override
  public void handleRequest(IpcRequest request, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback databaseApi) {
    this.ipcResponder = ipcResponder;
    this.accessoryService = accessoryService;
    this.bluetoothManager = bluetoothManager;
    this.databaseApi = databaseApi;

    // True when a logged-data listener is currently registered on the accessory service; this is
    // the value the notification reports.
    boolean loggedDataSubscribed = accessoryService.hasListener(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod());
    accessoryService.sendNotification(new RmonNotification(IpcNotification.SYNCING_GLD, loggedDataSubscribed));
    // The success reply follows the notification and does not depend on the flag's value.
    ipcResponder.sendResult(IpcResponseFactory.successResponse(request));
  }
}
