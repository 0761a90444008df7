package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;

final class SyncTimeoutListener implements TimeoutThread.TimeoutListener {

    final IpcManager manager;

    /**
     * create a sync timeout listener
     *
     * @param manager the ipc manager
     */
    SyncTimeoutListener(IpcManager manager) {
        this.manager = manager;
    }

    // When the sync timer expires, ask the service for the current data sync state
    @Override
    public void onTimeout() {
        // Cleared so the next SYNCING_GLD does not cancel an expired timer; the service is then
        // asked to report the sync state again.
        manager.syncTimer = null;
        IpcManager.sendCommand(IpcCommand.REQUEST_DATA_SYNC_STATE_NOTIFICATION);
    }
}
