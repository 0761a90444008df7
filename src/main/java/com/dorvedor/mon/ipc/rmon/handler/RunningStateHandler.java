/*
 * After its parent's flow-state handling, cancels any logged-data sync when the RPC succeeded and
 * the connection state now reports the flow generator as running.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.ipc.rmon.LoggedDataSyncer;

public final class RunningStateHandler extends FlowGenStateHandler {

  @Override
  protected void processRpcResponse(ResponseRpc response) {
    super.processRpcResponse(response);
    if (!response.isError() && accessoryService.getConnectionState().flowGenState.isRunning()) {
      LoggedDataSyncer.cancelLoggedData(accessoryService);
    }
  }
}
