/*
 * Builds a GENERATE_AUTH_CODE request from a nonce and a key location. The constructor wraps them,
 * with a fixed algorithm name, in a params object. It reports version 1.1.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class GenerateAuthCodeRpcRequest extends RpcRequest {

    private GenerateAuthCodeParams params;

    public GenerateAuthCodeRpcRequest(String nonce, int keyLocation) {
        super(RpcCommand.GENERATE_AUTH_CODE);
        this.params = new GenerateAuthCodeParams(nonce, keyLocation);
    }

    @Override
    public String getVersion() {
        return "1.1";
    }

    @lombok.EqualsAndHashCode
    class GenerateAuthCodeParams {
        private final String nonce;
        private final int keyLocation;
        // Only HMAC-SHA256 is requested
        private final String algorithm = "HMAC_SHA256";

        public GenerateAuthCodeParams(String nonce, int keyLocation) {
            this.nonce = nonce;
            this.keyLocation = keyLocation;
        }
    }
}
