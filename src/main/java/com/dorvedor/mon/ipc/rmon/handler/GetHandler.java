package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.request.GetRpcRequest;

public class GetHandler extends RpcHandler {

  private static final String GET_REQUEST = "GET_REQUEST";

  /**
   * @return Bundle created using a GetRpcRequest
   */
  public static Bundle createBundleForNodeStrings(String... nodeStrings) {
    Bundle bundle = new Bundle();
    GetRpcRequest getRpcRequest = new GetRpcRequest(nodeStrings);
    bundle.putString(GET_REQUEST, getRpcRequest.toJson());
    return bundle;
  }
}
