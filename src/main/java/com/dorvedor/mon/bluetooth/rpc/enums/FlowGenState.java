package com.dorvedor.mon.bluetooth.rpc.enums;

import com.c.a.a.c;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

/**
 * Each state carries two flags. Only DISCONNECTED is not connected, and only STANDBY through SETUP
 * are ready.
 */
public enum FlowGenState {
    @c(a="Reset") RESET(true, false),
    @c(a="Disconnected") DISCONNECTED(false, false),
    @c(a="Checking Version") CHECKING_VERSION(true, false),
    @c(a="Firmware Upgrade Required") FIRMWARE_UPGRADE_REQUIRED(true, false),
    @c(a="App Upgrade Required") APP_UPGRADE_REQUIRED(true, false),
    @c(a="Upgrade Completed") UPGRADE_COMPLETED(true, false),
    @c(a="Not Authenticated") NOT_AUTHENTICATED(true, false),
    @c(a="Standby") STANDBY(true, true),
    @c(a="Therapy") THERAPY(true, true),
    @c(a="MaskFit") MASK_FIT(true, true),
    @c(a="ResetCompliance") RESET_COMPLIANCE(true, true),
    @c(a="TestMode") TEST_MODE(true, true),
    @c(a="SystemError") SYSTEM_ERROR(true, true),
    @c(a="Setup") SETUP(true, true);

    private final boolean connected;
    /**
     * The map is built after the constants exist. Every annotation string must be unique, or
     * lookups collide.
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
     * Returns null for any key not in the map, including case variants.
     */
    public static FlowGenState fromString(String key) {
        return byString.get(key);
    }

    /**
     * True only in STANDBY and SYSTEM_ERROR. Other ready states such as THERAPY return false.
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
     * Because of this override, valueOf(toString()) fails. valueOf needs name(), for example
     * "MASK_FIT", not "MaskFit".
     */
    @Override
    public final String toString() {
        return getSerializedName();
    }
}
