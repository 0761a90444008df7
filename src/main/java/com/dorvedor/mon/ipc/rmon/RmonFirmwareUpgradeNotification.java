/*
 * Carries a firmware upgrade phase and a text message over IPC in a Bundle, storing the phase as
 * its integer code. The enum-based constructors build that Bundle and hand it to the Bundle
 * constructor, so both creation paths decode the fields the same way. Equality and hashing add the
 * phase and message on top of the base type check.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public final class RmonFirmwareUpgradeNotification extends RmonNotification {

    public final FirmwareUpgradePhase phase;
    private final String message;

    public RmonFirmwareUpgradeNotification(final Bundle extras) {
        super(IpcNotification.UPGRADE_STATUS, extras);
        // A missing phase key reads as -1, which fromId maps to FAILED, and any unknown code also
        // ends up as FAILED.
        phase = FirmwareUpgradePhase.fromId(extras.getInt("UPGRADE_STATUS_PHASE", -1));
        message = extras.getString("UPGRADE_STATUS_MESSAGE");
    }

    /**
     * Uses an empty message rather than null.
     */
    public RmonFirmwareUpgradeNotification(final FirmwareUpgradePhase status) {
        this(status, "");
    }

    public RmonFirmwareUpgradeNotification(final FirmwareUpgradePhase status, final String message) {
        this(buildBundle(status, message));
    }

    /**
     * Returns the message stored under this class's own key instead of the base "message" payload,
     * so the base getMessage lookup is bypassed.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Stores the phase as its int code, so the Bundle holds no enum object.
     */
    private static Bundle buildBundle(final FirmwareUpgradePhase phase, final String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("UPGRADE_STATUS_PHASE", phase.getId());
        bundle.putString("UPGRADE_STATUS_MESSAGE", message);
        return bundle;
    }

    @Override
    protected boolean canEqual(Object o) {
        return o instanceof RmonFirmwareUpgradeNotification;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RmonFirmwareUpgradeNotification)) {
            return false;
        }
        RmonFirmwareUpgradeNotification other = (RmonFirmwareUpgradeNotification) o;
        // The base check compares the notification type and calls canEqual, so a base
        // RmonNotification is not equal to an instance of this class.
        if (!super.equals(o)) {
            return false;
        }
        if (phase == null ? other.phase != null : !phase.equals(other.phase)) {
            return false;
        }
        if (message == null ? other.message != null : !message.equals(other.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Adds 59 to the base hash, then folds in phase and message with multiplier 59.
        int hash = super.hashCode() + 59;
        hash = hash * 59 + (phase == null ? 0 : phase.hashCode());
        hash = hash * 59 + (message == null ? 0 : message.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "RMONFirmwareUpgradeNotification(phase=" + phase + ", message=" + message + ")";
    }

    /**
     * Codes 0 to 6 follow declaration order and the remaining phases use -1 to -5; the codes
     * travel over IPC, so changing one changes how received bundles decode.
     */
    public enum FirmwareUpgradePhase {
        AVAILABLE(0),
        INITIATED(1),
        TRANSFERRING(2),
        TRANSFERRED(3),
        VERIFIED(4),
        APPLIED(5),
        COMPLETE(6),
        FAILED(-1),
        SERVER_ERROR(-2),
        IN_THERAPY(-3),
        TIMEOUT(-4),
        SSL_PIN_VALIDATION_ERROR(-5);

        private static final Map<Integer,FirmwareUpgradePhase> byId = EnumUtil.mapByValueMethod(FirmwareUpgradePhase.class, "getId");
        final int code;

        private FirmwareUpgradePhase(final int code) {
            this.code = code;
        }

        public int getId() {
            return code;
        }

        /**
         * For example, fromId(3) returns TRANSFERRED, while fromId(7) has no entry and returns
         * FAILED.
         */
        public static FirmwareUpgradePhase fromId(final int id) {
            return byId.containsKey(id) ? byId.get(id) : FAILED;
        }
    }

}
