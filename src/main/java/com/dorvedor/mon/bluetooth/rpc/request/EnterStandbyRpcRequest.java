/*
 * Parameterless RPC request for the ENTER_STANDBY command, reporting protocol version "1.0".
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

public class EnterStandbyRpcRequest extends RpcRequest {

  public EnterStandbyRpcRequest() {
    super(RpcCommand.ENTER_STANDBY);
  }

  @Override
  public String getVersion() {
    return "1.0";
  }
}
