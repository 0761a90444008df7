package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.callback.RmonResponse;

/**
 * Callback handler to process the response given by the IPC command
 */
public interface ResponseCallback<T> {
    /**
     * Called with the result of an IPC command, where T is the response type.
     */
    void onResponse(final RmonResponse<T> result);
}
