/*
 * Receives status text and flow generator state changes, and hands back the current connection
 * status on request.
 */
package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;

public interface ConnectionStatusListener {

    void onStatusMessage(String statusMessage);

    void onFlowGenStateChanged(FlowGenState lastFGState);

    DeviceConnectionStatus getConnectionStatus();
}
