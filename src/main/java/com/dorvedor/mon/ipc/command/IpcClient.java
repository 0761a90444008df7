/*
 * Receiving end of an IPC exchange: it takes command results and unsolicited notifications, and
 * supplies an Android Context.
 */
package com.dorvedor.mon.ipc.command;

import android.content.Context;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.RmonNotification;

public interface IpcClient {
    void sendResult(final RmonResponse<IpcResponse> result);

    void sendNotification(final RmonNotification notification);

    Context getContext();
}
