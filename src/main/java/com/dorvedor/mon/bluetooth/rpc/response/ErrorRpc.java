/*
 * Error part of an RPC reply: a code, a message and optional data holding a flow generator state.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ui.base.RMONApplication;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorRpc implements Serializable{
    /**
     * Code used only by errors built through timeoutError.
     */
    public static final int RPC_ERROR_TIMEOUT    = -1;
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private State data;


    @Data
    @AllArgsConstructor
    public static class State implements Serializable{
        private FlowGenState FGState;
    }

    public static ErrorRpc timeoutError() {
        // The message is read from the app's string resources through the application singleton,
        // and data is left null.
        return new ErrorRpc(RPC_ERROR_TIMEOUT, RMONApplication.getInstance().getString(R.string.error_fg_timeout_other), null);
    }
}
