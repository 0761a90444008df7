package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.service.AccessoryService;
import com.dorvedor.mon.bluetooth.service.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcCommand;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.RmonNotificationType;
import com.dorvedor.mon.ipc.rmon.RmonResponses;

/**
 * Reports whether logged data is syncing. It broadcasts SYNCING_GLD with the current logged-data
 * subscription state, then replies with success.
 */
public final class LoggedDataSyncHandler implements RequestHandler {

  protected IpcClient ipcResponder;
  protected AccessoryService accessoryService;
  protected BluetoothController bluetoothManager;
  protected CommandCallback databaseApi;

  @Override
  public void handleRequest(IpcCommand request, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback databaseApi) {
    this.ipcResponder = ipcResponder;
    this.accessoryService = accessoryService;
    this.bluetoothManager = bluetoothManager;
    this.databaseApi = databaseApi;

    // Sync in progress is taken from the logged-data subscription; no request is sent to the
    // device.
    boolean loggedDataSubscribed = accessoryService.isSubscribed(NotificationRpc.NotificationRpcParamType.LOGGED_DATA.getMethod());
    accessoryService.sendNotification(new RmonNotification(RmonNotificationType.SYNCING_GLD, loggedDataSubscribed));
    ipcResponder.sendResult(RmonResponses.successResponse(request));
  }
}
