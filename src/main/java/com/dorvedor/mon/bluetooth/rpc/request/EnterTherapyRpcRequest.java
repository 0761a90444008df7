/*
 * Parameterless RPC request for the ENTER_THERAPY command, reporting protocol version "1.0".
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

public class EnterTherapyRpcRequest extends RpcRequest {

  public EnterTherapyRpcRequest() {
    super(RpcCommand.ENTER_THERAPY);
  }

  @Override
  public String getVersion() {
    return "1.0";
  }

}
