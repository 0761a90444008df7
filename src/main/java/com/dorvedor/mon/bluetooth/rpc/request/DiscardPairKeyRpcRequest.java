/*
 * Parameterless RPC request for the DISCARD_PAIR_KEY command, reporting protocol version "1.0".
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

public class DiscardPairKeyRpcRequest extends RpcRequest {
  public DiscardPairKeyRpcRequest() {
    super(RpcCommand.DISCARD_PAIR_KEY);
  }

  @Override
  public String getVersion() {
    return "1.0";
  }
}
