/*
 * Runs the setup steps that follow authentication with the flow generator as a chain of internal
 * IPC requests: reset the flow state to STANDBY, fetch the serial number, register the heartbeat,
 * then subscribe to notifications. Each step starts from the previous step's callback, so they run
 * in order, and each starts whatever its predecessor's response was. After the subscription step,
 * outside clinical mode, it announces a logged-data sync and schedules a night-profile logged-data
 * request 1.5 seconds later on the main thread. This class never calls sendResult for the original
 * request itself.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.RmonResponseDelegate;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

public final class PostAuthenticationHandler implements RequestHandler {

  protected IpcClient ipcResponder;
  protected AccessoryService accessoryService;
  protected BluetoothController bluetoothManager;
  protected CommandCallback databaseApi;

  @Override
  public void handleRequest(IpcRequest request, final IpcClient ipcResponder, final AccessoryService accessoryService, BluetoothController bluetoothManager, final CommandCallback databaseApi) {
    this.ipcResponder = ipcResponder;
    this.accessoryService = accessoryService;
    this.bluetoothManager = bluetoothManager;
    this.databaseApi = databaseApi;

    new StringBuilder("PostAuthenticationHandler onStart: connected device: ").append(this.bluetoothManager.getConnectedDevice());

    // reset state
    accessoryService.updateFlowGenState(FlowGenState.STANDBY);

    // get sn
    sendRequest(IpcCommand.GET_SERIAL_NUMBER, new ResponseCallback() {
      @Override
      public void onResponse(RmonResponse response) {
        // subscribe to heartbeat
        sendRequest(IpcCommand.REGISTER_HEARTBEAT, new ResponseCallback() {
          @Override
          public void onResponse(RmonResponse response) {
            // subscribe to notifications
            sendRequest(IpcCommand.SUBSCRIBE_NOTIFICATIONS, SubscriptionHandler.createSubscriptionBundle(), new ResponseCallback() {
              @Override
              public void onResponse(RmonResponse response) {
                // Delay before requesting the night-profile logged data; 1500 ms means the request
                // runs about 1.5 s after this callback.
                long glDelayMiliseconds = 1500L;

                final Context context = ipcResponder.getContext();
                // Preferences are obtained with the IPC client's context before clinical mode is
                // read from them.
                ServicePreferences.obtainInstance(context);

                // In clinical mode neither the syncing notification nor the logged-data request
                // happens.
                if (!ServicePreferences.isClinicalMode()) {
                  // The notification is sent at once with TRUE, ahead of the delayed request, so
                  // listeners learn of the sync before any data is requested.
                  accessoryService.sendNotification(new RmonNotification(IpcNotification.SYNCING_GLD, Boolean.TRUE));

                  // Posting to the main looper makes the request run on the main thread, whichever
                  // thread delivered this callback.
                  new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                     LoggedDataSyncer.requestLoggedData(IpcCommand.GLD_NIGHT_PROFILE, accessoryService, databaseApi);
                                   }
                                 },
                      glDelayMiliseconds
                  );
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Overload for commands with no parameters; Bundle.EMPTY is the platform's shared immutable
   * empty bundle.
   */
  final void sendRequest(IpcCommand command, ResponseCallback callback) {
    sendRequest(command, Bundle.EMPTY, callback);
  }

  final void sendRequest(IpcCommand command, Bundle bundle, ResponseCallback callback) {
    // Each step goes through the accessory service's own IPC entry point; the delegate pairs the
    // IPC client with this step's callback.
    RmonResponseDelegate rmonResponseDelegate = new RmonResponseDelegate(ipcResponder, callback);
    accessoryService.handleIpcMessage(rmonResponseDelegate, new IpcRequest(command, bundle));
  }
}
