/*
 * Serializable snapshot of the flow generator's current and previous state plus its identifier,
 * with checks for readiness and for a fresh disconnect.
 */
package com.dorvedor.mon.ipc.command;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;

import java.io.Serializable;

public class DeviceConnectionStatus implements Serializable {
    public FlowGenState flowGenState;
    public String fgIdentifier;
    public FlowGenState previousFgState;

    /**
     * Both states start as DISCONNECTED, so the checks below never see a null state unless a
     * caller assigns one.
     */
    public DeviceConnectionStatus() {
        this.previousFgState = FlowGenState.DISCONNECTED;
        this.flowGenState = FlowGenState.DISCONNECTED;
    }

    @Override
    public String toString() {
        return "DeviceConnectionStatus(flowGenState=" + this.flowGenState + ", fgIdentifier=" + fgIdentifier + ", previousFgState=" + this.previousFgState + ")";
    }

    public final boolean isReadyWithIdentifier() {
        // A blank identifier counts as missing: "  " fails even when the state is ready.
        return this.flowGenState.isReady() && fgIdentifier != null && !fgIdentifier.trim().isEmpty();
    }

    public final boolean hasJustDisconnected() {
        return this.previousFgState.isConnected() && !flowGenState.isConnected();
    }
}
