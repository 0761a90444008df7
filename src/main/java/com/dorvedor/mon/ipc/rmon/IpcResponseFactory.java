/*
 * Builds the RmonResponse wrappers that carry an IpcResponse back to a requester. It copies the
 * request's id and command so each answer can be matched to its IpcRequest. Success responses
 * carry a Bundle, while errorResponseFor leaves data null, so code reading an error's data must
 * handle null.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.IpcErrors.IpcError;
import com.dorvedor.mon.ipc.command.IpcRequest;

import java.io.Serializable;

/**
 * Util to deliver IPC responses
 */
public final class IpcResponseFactory {

    public static RmonResponse<IpcResponse> successResponse(IpcRequest command) {
        // A fresh empty Bundle is used so callers can add results to it.
        return successResponseFor(command.getId(), command.getCommand(), new Bundle());
    }

    public static RmonResponse<IpcResponse> successResponseWithData(IpcRequest command, Serializable data) {
        RmonResponse<IpcResponse> response = successResponse(command);

        // Through successResponse the Bundle is always non-null, so the result is stored under
        // "KEY_RPC_RESULT".
        if (response.content.data != null) response.content.data.putSerializable("KEY_RPC_RESULT", data);

        return response;
    }

    public static RmonResponse<IpcResponse> successResponseWithBundle(IpcRequest command, Bundle data) {
        // The caller's Bundle is stored as given and may be null.
        return successResponseFor(command.getId(), command.getCommand(), data);
    }

    public static RmonResponse<IpcResponse> errorResponseFromRpc(IpcRequest command, ErrorRpc errorRpc) {
        // Unlike the other error builders, this one keeps data: the RPC error's payload goes under
        // "FGState", alongside the RPC's own code and message.
        Bundle data = new Bundle();
        data.putSerializable("FGState", errorRpc.getData());

        return newResponse(
                command.getId(),
                false,
                errorRpc.getCode(),
                errorRpc.getMessage(),
                command.getCommand(),
                data);
    }

    public static RmonResponse<IpcResponse> errorResponse(IpcRequest command, int errorCode, String errorMessage) {
        return errorResponseFor(command.getId(), command.getCommand(), errorCode, errorMessage);
    }

    public static RmonResponse<IpcResponse> errorResponseFromException(IpcRequest command, IpcError error) {
        return errorResponseFor(command.getId(), command.getCommand(), error.code, error.getMessage());
    }

    public static RmonResponse<IpcResponse> timeoutResponse(IpcRequest command) {
        // Used by CommandTimeoutListener; the response carries IpcError.TIMEOUT's code and message
        // and a null Bundle.
        return errorResponse(command, IpcError.TIMEOUT.code, IpcError.TIMEOUT.getMessage());
    }

    public static RmonResponse<IpcResponse> newResponse(
            int id,
            boolean success,
            int code,
            String message,
            IpcCommand command,
            Bundle data) {
        return new IpcResponseResult(id, success, code, message, command, data);
    }

    private static RmonResponse<IpcResponse> successResponseFor(int id, IpcCommand command, Bundle data) {
        return new IpcResponseResult(
                id,
                true,
                IpcError.NO_ERROR.code,
                IpcError.NO_ERROR.getMessage(),
                command,
                data);
    }

    public static RmonResponse<IpcResponse> errorResponseFor(int id, IpcCommand command, int errorCode, String errorMessage) {
        return new IpcResponseResult(
                id,
                false,
                errorCode,
                errorMessage,
                command,
                null);
    }

    /**
     * The only concrete response type built here; it wraps the id, command and data in a new
     * IpcResponse as the content.
     */
    static final class IpcResponseResult extends RmonResponse<IpcResponse> {
        IpcResponseResult(int id, boolean success, int code, String message, IpcCommand command, Bundle data) {
            super(success, code, message, new IpcResponse(id, command, data));
        }
    }
}
