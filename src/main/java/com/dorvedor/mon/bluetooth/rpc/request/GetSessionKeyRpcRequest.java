/*
 * Builds a GET_SESSION_KEY request from a master pair key string. The key is stored once, in a
 * params object, under the field name masterPairKey.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class GetSessionKeyRpcRequest extends RpcRequest {

    private GetSessionKeyRpcParams params;

    public GetSessionKeyRpcRequest(String rawMasterPairKey) {
        super(RpcCommand.GET_SESSION_KEY);
        this.params = new GetSessionKeyRpcParams(rawMasterPairKey);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @lombok.EqualsAndHashCode
    @AllArgsConstructor
    public class GetSessionKeyRpcParams {
        private final String masterPairKey;

    }
}
