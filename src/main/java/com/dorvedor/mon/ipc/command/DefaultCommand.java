package com.dorvedor.mon.ipc.command;

import android.os.Bundle;

import com.dorvedor.mon.ipc.rmon.IpcCommand;

/**
 * IpcRequest created with a response callback and the default process name.
 */
public final class DefaultCommand extends IpcRequest {

    public DefaultCommand(final IpcCommand command, final Bundle bundle, final ResponseCallback callback)
    {
        // Passing a null name keeps the default "UNKNOWN" process name.
        super(command, bundle, callback, null);
    }
}
