/*
 * Builds a GET_PAIR_KEY request whose params object wraps the given pass key. The key is set once
 * in the constructor and has no getter. Equality includes it through the params object.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class GetPairKeyRpcRequest extends RpcRequest {

    private GetPairKeyRpcParams params;

    public GetPairKeyRpcRequest(String passKey) {
        super(RpcCommand.GET_PAIR_KEY);
        this.params = new GetPairKeyRpcParams(passKey);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @lombok.EqualsAndHashCode
    @AllArgsConstructor
    public static class GetPairKeyRpcParams {
        private final String passKey;
    }
}
