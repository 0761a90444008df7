package com.dorvedor.mon.ipc.command;

/**
 * Routes a command received from an IpcClient to its handling.
 */
public interface CommandDispatcher {

    /**
     * Handles the dispatched command
     */
    void handle(final IpcClient ipcClient, final IpcCommand command);
}
