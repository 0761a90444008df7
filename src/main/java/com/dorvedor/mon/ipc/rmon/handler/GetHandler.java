/*
 * Carries a get RPC through an IPC request as JSON: the static builder serializes a GetRpcRequest
 * for the given node strings into a bundle under one key, and the handler parses that entry back
 * into the request it sends. Responses go through the base RpcHandler callback.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.request.GetRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest;

public class GetHandler extends RpcHandler {

  private static final String GET_REQUEST = "GET_REQUEST";

  @Override
  protected RpcRequest createRpcRequest(IpcRequest request) {
    RpcRequest rpcRequest = GetRpcRequest.fromJson(request.getBundle().getString(GET_REQUEST));
    rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, request));
    return rpcRequest;
  }

  /**
   * @return Bundle created using a GetRpcRequest
   */
  public static Bundle createBundleForNodeStrings(String... nodeStrings) {
    // The key written here must match the one read in createRpcRequest, or the handler cannot find
    // the request.
    Bundle bundle = new Bundle();
    GetRpcRequest getRpcRequest = new GetRpcRequest(nodeStrings);
    bundle.putString(GET_REQUEST, getRpcRequest.toJson());
    return bundle;
  }
}
