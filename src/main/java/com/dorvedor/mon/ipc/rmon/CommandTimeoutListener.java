package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.utils.log.AppLogger;

final class CommandTimeoutListener implements IpcRequest.CommandListener {

    final IpcManager manager;
    final IpcRequest command;

    /**
     * create a timeout listener for a pending request
     *
     * @param manager the ipc manager
     * @param command the pending request
     */
    CommandTimeoutListener(IpcManager manager, IpcRequest command) {
        this.manager = manager;
        this.command = command;
    }

    /**
     * Removes the timed out request and delivers a timeout response to it.
     */
    @Override
    public void onCommandTimeout(IpcCommand timeoutCommand) {
        AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! Timeout for IPC ID = " + command.getId() +
                " Command = " + timeoutCommand.toString());

        // If IpcHandler already removed the request, no timeout response is delivered.
        IpcRequest pendingCommand = IpcManager.pendingRequests.get(command.getId());
        if (pendingCommand  != null) {
            pendingCommand.cancelTimeout();
            IpcManager.pendingRequests.remove(command.getId());
        }

        // Delivered only after removal, so a late reply for this id is dropped by IpcHandler.
        if (pendingCommand  != null) {
            pendingCommand.deliverResponse(IpcResponseFactory.timeoutResponse(command));
        }
    }

}
