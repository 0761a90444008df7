/*
 * A parameterless GET_VERSION request, the only request here that reports version 2.0.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

public class GetVersionRpcRequest extends RpcRequest {
    public GetVersionRpcRequest() {
        super(RpcCommand.GET_VERSION);
    }

    @Override
    public String getVersion() {
        return "2.0";
    }
}
