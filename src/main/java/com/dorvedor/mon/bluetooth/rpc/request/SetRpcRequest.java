/*
 * Request for the SET command; it carries one SetRpcParams object as its params member next to the
 * inherited jsonrpc, method and id. Equality and hashing add params to the base fields, and JSON
 * conversion in both directions goes through GsonFactory.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.model.SetRpcParams;
import com.dorvedor.mon.utils.json.GsonFactory;

public class SetRpcRequest extends RpcRequest {

    /**
     * May be null, as createRequest passes it; Gson's default settings then leave params out of
     * the JSON.
     */
    private SetRpcParams params;

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof SetRpcRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SetRpcRequest)) {
            return false;
        }
        SetRpcRequest other = (SetRpcRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // super.equals compares jsonrpc, method and id; the type check has already passed, so only
        // those fields decide there.
        if (!super.equals(o)) {
            return false;
        }
        Object this$params = this.getParams();
        Object other$params = other.getParams();
        if (this$params == null ? other$params != null : !this$params.equals(other$params)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The base hash goes in first, then params, which adds 0 when null.
        result = result * PRIME + super.hashCode();
        Object $params = this.getParams();
        result = result * PRIME + ($params == null ? 0 : $params.hashCode());
        return result;
    }

    public void setParams(SetRpcParams params) {
        this.params = params;
    }

    public SetRpcParams getParams() {
        return params;
    }

    /*--------------------------------------------------------------------------------
    * Creational methods
    *------------------------------------------------------------------------------*/

    public SetRpcRequest(SetRpcParams params) {
        super(RpcCommand.SET);
        this.params = params;
    }


    /*--------------------------------------------------------------------------------
    * JSON methods
    *------------------------------------------------------------------------------*/

    public static SetRpcRequest fromJson(String json){
        // With no no-arg constructor, Gson by default builds the object without running one, so
        // method, id and jsonrpc come from the JSON rather than from RpcCommand.SET, NO_ID or
        // "2.0".
        return GsonFactory.createGson().fromJson(json, SetRpcRequest.class);
    }

    @Override
    public String toJson(){
        return GsonFactory.createGson().toJson(this);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
