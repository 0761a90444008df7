package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;

/**
 * Callback for consumers of RMON notifications and device connection status updates.
 */
public interface RmonListener {
    void handleRmonNotification(RmonNotification notification);
    void handleConnectionStatus(DeviceConnectionStatus status);
}
