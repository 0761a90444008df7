/*
 * Handles flow-state responses tied to subscriptions. While the device is in STANDBY it skips all
 * state processing; otherwise it updates state through the parent and, on a successful response
 * after therapy was the previous state, schedules a logged-data sync.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;
import com.dorvedor.mon.utils.log.AppLogger;

public final class SubscriptionStateHandler extends FlowGenStateHandler {

  @Override
  protected void processRpcResponse(ResponseRpc response) {
    DeviceConnectionStatus connectionStatus = accessoryService.getConnectionState();
    // The state is read before the parent updates it, so a STANDBY set elsewhere, such as by the
    // post-authentication reset, is left as it is.
    if (connectionStatus.flowGenState == FlowGenState.STANDBY) {
      AppLogger.logEvent(AppLogger.LogCategory.IPC, "FG State STANDBY was updated by Subscription Handler");
      return;
    }

    super.processRpcResponse(response);
    if (!response.isError()) {
      // previousFgState is read from the same status object after the parent has run.
      if (connectionStatus.previousFgState == FlowGenState.THERAPY) {
        LoggedDataSyncer.scheduleGldSync(accessoryService, databaseApi, AppLogger.LogCategory.IPC);
      }
    }
  }
}
