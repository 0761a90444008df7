/*
 * Moves a set RPC through IPC as JSON under the SET_REQUEST key: the static builder writes it, and
 * createRpcRequest reads it back and attaches a settings callback. Replies therefore go through
 * SettingsRpcHandler, which answers set requests without writing settings to the database.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.model.SetRpcParams;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.SetRpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest;

public final class SetRequestHandler extends SettingsRpcHandler {

  public static Bundle createBundleForSetParams(SetRpcParams setRpcParams) {
    Bundle bundle = new Bundle();
    SetRpcRequest setRpcRequest = new SetRpcRequest(setRpcParams);
    bundle.putString("SET_REQUEST", setRpcRequest.toJson());
    return bundle;
  }

  @Override
  protected RpcRequest createRpcRequest(IpcRequest request) {
    Bundle bundle = request.getBundle();
    // Must use the same key that createBundleForSetParams writes.
    String setRpcRequestJson = bundle.getString("SET_REQUEST");
    RpcRequest setRpcRequest = SetRpcRequest.fromJson(setRpcRequestJson);
    setRpcRequest.setCallback(new SettingsRpcCallback(setRpcRequest));
    return setRpcRequest;
  }
}
