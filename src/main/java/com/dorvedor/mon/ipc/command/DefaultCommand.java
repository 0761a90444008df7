package com.dorvedor.mon.ipc.command;

import android.os.Bundle;

import com.dorvedor.mon.ipc.rmon.IpcCommandType;

/**
 * IpcCommand created with a response callback and the default process name.
 */
public final class DefaultCommand extends IpcCommand {

    public DefaultCommand(final IpcCommandType command, final Bundle bundle, final ResponseCallback callback)
    {
        // Passing a null name keeps the default "UNKNOWN" process name.
        super(command, bundle, callback, null);
    }
}
