/*
 * Keeps one shared DeviceConnectionStatus for the flow generator and sends a current-status
 * notification through the IpcClient only when the reported state really changes. Status messages
 * only record the identifier and send nothing.
 */
package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.ConnectionStatusListener;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.IpcClient;

public class RmonConnectionStatusNotifier implements ConnectionStatusListener {

    private static final String TAG = RmonConnectionStatusNotifier.class.getSimpleName();

    /**
     * Outgoing channel for status notifications.
     */
    private final IpcClient sink;

    private DeviceConnectionStatus status;

    public RmonConnectionStatusNotifier(IpcClient sender) {
        this.sink = sender;
        status = new DeviceConnectionStatus();
    }

    @Override
    public final DeviceConnectionStatus getConnectionStatus() {
        return status;
    }

    @Override
    public final synchronized void onFlowGenStateChanged(FlowGenState state) {

        // A repeated report of the same state returns here, so no duplicate notification goes out.
        if (status.flowGenState == state) {
            return;
        }

        // The old state is copied first, so the notification carries both sides of the transition.
        status.previousFgState = status.flowGenState;
        status.flowGenState = state;

        sink.sendNotification(new RmonNotification(IpcNotification.CURRENT_STATUS_NOTIFICATION, status));

    }

    @Override
    public final void onStatusMessage(String message) {
        status.fgIdentifier = message;
    }

}
