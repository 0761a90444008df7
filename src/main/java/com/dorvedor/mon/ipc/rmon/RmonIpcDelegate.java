/*
 * Adapts a wrapped IpcClient: notifications and the context pass straight through, while results
 * are dropped unless a subclass overrides sendResult.
 */
package com.dorvedor.mon.ipc.rmon;

import android.content.Context;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.IpcClient;

public class RmonIpcDelegate implements IpcClient {

    private IpcClient delegate;

    public RmonIpcDelegate(IpcClient delegate) {
        this.delegate = delegate;
    }

    /**
     * No-op in the base class; subclasses override it to route results.
     */
    @Override
    public void sendResult(final RmonResponse<IpcResponse> response) {
    }

    @Override
    public final void sendNotification(final RmonNotification notification) {
        delegate.sendNotification(notification);
    }

    @Override
    public final Context getContext() {
        return delegate.getContext();
    }

}
