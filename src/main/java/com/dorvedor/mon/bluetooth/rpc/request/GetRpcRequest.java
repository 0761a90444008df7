/*
 * A GET request whose params are a plain string array, with getters, setters and JSON conversion
 * through the shared Gson factory.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.json.GsonFactory;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class GetRpcRequest extends RpcRequest {

    private String[] params;

    /**
     * Because this is varargs, calling it with no arguments stores an empty array, not null. An
     * explicit array argument is stored as the same object.
     */
    public GetRpcRequest(String... params) {
        super(RpcCommand.GET);
        this.params = params;
    }

    public static GetRpcRequest fromJson(String json) {
        return GsonFactory.createGson().fromJson(json, GetRpcRequest.class);
    }

    @Override
    public String toJson() {
        return GsonFactory.createGson().toJson(this);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
