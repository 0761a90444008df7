package com.dorvedor.mon.ipc.command;

/**
 * Routes a command received from an IpcClient to its handling.
 */
public interface CommandDispatcher {

    /**
     * Handles the dispatched command
     */
    void handleIpcMessage(final IpcClient ipcClient, final IpcRequest command);
}
