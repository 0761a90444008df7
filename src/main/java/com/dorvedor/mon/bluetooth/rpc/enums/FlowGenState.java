/*
 * Models the device connection and operating state parsed from its serialized name, with flags and
 * helpers that group states for callers. Each constant carries two constructor flags, and lookups
 * use a static map keyed by the SerializedName text.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public enum FlowGenState {
    /**
     * DISCONNECTED is the only state that is not connected, and only STANDBY through SETUP are
     * ready, so every ready state is also connected.
     */
    @SerializedName("Reset") RESET(true, false),
    @SerializedName("Disconnected") DISCONNECTED(false, false),
    @SerializedName("Checking Version") CHECKING_VERSION(true, false),
    @SerializedName("Firmware Upgrade Required") FIRMWARE_UPGRADE_REQUIRED(true, false),
    @SerializedName("App Upgrade Required") APP_UPGRADE_REQUIRED(true, false),
    @SerializedName("Upgrade Completed") UPGRADE_COMPLETED(true, false),
    @SerializedName("Not Authenticated") NOT_AUTHENTICATED(true, false),
    @SerializedName("Standby") STANDBY(true, true),
    @SerializedName("Therapy") THERAPY(true, true),
    @SerializedName("MaskFit") MASK_FIT(true, true),
    @SerializedName("ResetCompliance") RESET_COMPLIANCE(true, true),
    @SerializedName("TestMode") TEST_MODE(true, true),
    @SerializedName("SystemError") SYSTEM_ERROR(true, true),
    @SerializedName("Setup") SETUP(true, true);

    private final boolean connected;
    /**
     * Built once at class initialization, after all constants exist, from each constant's
     * annotation text.
     */
    private static final Map<String, FlowGenState> byString = EnumUtil.mapByAnnotationValue(FlowGenState.class);
    private final boolean ready;

    private FlowGenState(boolean connected, boolean ready) {
        this.connected = connected;
        this.ready = ready;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(FlowGenState.class, this);
    }

    /**
     * Looks up the exact annotation text; an unmapped key returns null, since no fallback constant
     * exists.
     */
    public static FlowGenState fromString(String key) {
        return byString.get(key);
    }

    /**
     * Only STANDBY and SYSTEM_ERROR report true; every other state, including THERAPY, reports
     * false.
     */
    public final boolean isRampEnabled() {
        switch (this) {
            case STANDBY:
            case SYSTEM_ERROR:
                return true;
            default:
                return false;
        }
    }

    public final boolean isRunning() {
        return this == THERAPY || this == MASK_FIT;
    }

    /**
     * Returns the wire name, so string concatenation and logging show the device's text, such as
     * Checking Version, not the constant name.
     */
    @Override
    public final String toString() {
        return getSerializedName();
    }
}
