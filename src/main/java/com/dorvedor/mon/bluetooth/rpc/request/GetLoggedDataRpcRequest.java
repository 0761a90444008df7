/*
 * Wraps an array of selectors, each a data id with a start time, into a GET_LOGGED_DATA request.
 * It converts to and from JSON through the shared Gson factory.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetLoggedDataRpcRequest extends RpcRequest {

    /**
     * The caller's array is stored as is, not copied, so later changes to it appear in the
     * request.
     */
    private GetLoggedDataRpcParams[] params;

    public GetLoggedDataRpcRequest(GetLoggedDataRpcParams[] params) {
        super(RpcCommand.GET_LOGGED_DATA);
        this.params = params;
    }

    public static GetLoggedDataRpcRequest fromJson(String json) {
        return GsonFactory.createGson().fromJson(json, GetLoggedDataRpcRequest.class);
    }

    @Override
    public String toJson() {
        return GsonFactory.createGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @lombok.EqualsAndHashCode
    @AllArgsConstructor
    @Getter
    @ToString
    public static class GetLoggedDataRpcParams {
        @Setter
        private String dataId;

        @Setter
        private Date fromTime;
    }
}
