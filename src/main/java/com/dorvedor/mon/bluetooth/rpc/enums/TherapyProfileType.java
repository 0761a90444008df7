/*
 * Links each therapy profile wire name to exactly one therapy mode, and converts between the two.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

import java.io.Serializable;

public enum TherapyProfileType implements Serializable{
    /**
     * Each therapy mode appears once here, including UNKNOWN, so fromTherapyMode and
     * getTherapyMode form a one-to-one mapping.
     */
    @SerializedName("AutoSetForHerProfile") AUTOSET_FOR_HER_PROFILE(TherapyMode.HER_AUTO),
    @SerializedName("AutoSetProfile") AUTOSET_PROFILE(TherapyMode.AUTOSET),
    @SerializedName("CpapProfile") CPAP_PROFILE(TherapyMode.CPAP),
    @SerializedName("-") UNKNOWN(TherapyMode.UNKNOWN);

    private final TherapyMode therapyMode;

    private TherapyProfileType(TherapyMode therapyMode) {
        this.therapyMode = therapyMode;
    }

    public final TherapyMode getTherapyMode() {
        return this.therapyMode;
    }

    /**
     * Scans in declaration order and returns the first profile whose mode is identical; a null
     * argument matches nothing and returns UNKNOWN.
     */
    public static TherapyProfileType fromTherapyMode(TherapyMode therapyMode) {
        TherapyProfileType[] therapyProfileTypes = TherapyProfileType.values();
        for (TherapyProfileType therapyProfileType : therapyProfileTypes) {
            if (therapyProfileType.getTherapyMode() == therapyMode) {
                return therapyProfileType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the wire name, such as CpapProfile, so string concatenation yields the protocol
     * text.
     */
    @Override
    public final String toString() {
        return this.getSerializedName();
    }

    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(TherapyProfileType.class, this);
    }
}
