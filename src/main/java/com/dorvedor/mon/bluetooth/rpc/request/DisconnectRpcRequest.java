/*
 * Parameterless RPC request for the DISCONNECT command, reporting version "1.0".
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

public class DisconnectRpcRequest extends RpcRequest {

  public DisconnectRpcRequest() {
    super(RpcCommand.DISCONNECT);
  }

  @Override
  public String getVersion() {
    return "1.0";
  }
}
