/*
 * Starts or stops a data stream from the flow generator and relays its notifications to the IPC
 * client. The stream RPC arrives as JSON under KEY_RPC_JSON. When the response lists data ids,
 * this handler registers itself as the stream-data listener and forwards each stream notification
 * as an RmonStreamNotification; an error or an empty id list unregisters it. The handler is both
 * the RPC handler and the listener, so forwarded data goes to the IPC client of the request that
 * last ran through it.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.notification.StreamDataNotification;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.StreamRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.StreamResponse;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.RmonStreamNotification;
import com.dorvedor.mon.utils.json.GsonFactory;

public final class StreamDataHandler extends RpcHandler implements NotificationListener {

  public static Bundle createBundleForStreamRequest(StreamRpcRequest streamRequest) {
    Bundle bundle = new Bundle();
    bundle.putString("KEY_RPC_JSON", streamRequest.toJson());

    return bundle;
  }

  @Override
  protected RpcRequest createRpcRequest(IpcRequest request) {
    Bundle bundle = request.getBundle();
    String rpcRequestJson = bundle.getString("KEY_RPC_JSON");
    RpcRequest rpcRequest = StreamRpcRequest.fromJson(rpcRequestJson);
    rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, request));
    return rpcRequest;
  }

  @Override
  protected void processRpcResponse(ResponseRpc response) {
    StreamResponse streamResponse = GsonFactory.createGson().fromJson(response.getResultJson(), StreamResponse.class);
    
    // If there is an error or no data ids returned, unsubscribe
    if (response.isError() || streamResponse.getDataIds().length == 0) {
      accessoryService.unregisterListener(this);
    } else {
      // Registers only when no stream-data listener exists yet, so a repeated stream request adds
      // no duplicate, and a listener already in place is kept.
      if (!accessoryService.hasListener(NotificationRpc.NotificationRpcParamType.STREAM_DATA.getMethod())) {
        accessoryService.registerListener(this);
      }
    }
  }

  //
  //  NotificationListener
  //

  @Override
  public String getNotificationMethod() {
    return NotificationRpc.NotificationRpcParamType.STREAM_DATA.getMethod();
  }

  @Override
  public void onNotification(NotificationRpc notification) {
    // Other parameter types delivered under the same method are ignored.
    if (!(notification.getParams() instanceof StreamDataNotification)) {
      return;
    }

    StreamDataNotification dataNotification = (StreamDataNotification) notification.getParams();
    ipcResponder.sendNotification(new RmonStreamNotification(dataNotification.getData()));
  }

  @Override
  public void onMessage(String notificationMethod) {
    // not used
  }
}
