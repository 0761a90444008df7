/*
 * A parameterless request that carries only the GET_DATE_TIME command and reports version 1.0.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

public class GetDateTimeRpcRequest extends RpcRequest {
    public GetDateTimeRpcRequest() {
        super(RpcCommand.GET_DATE_TIME);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
