/*
 * Parses the ramp mode from its serialized name and writes it back through toString.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public enum RampEnable {
    @SerializedName("Off") OFF,
    @SerializedName("On") ON,
    @SerializedName("Auto") AUTO,
    @SerializedName("-") UNKNOWN;

    private static final Map<String, RampEnable> serializedNameMap = EnumUtil.mapByAnnotationValue(RampEnable.class);

    /**
     * A key missing from the map returns null; only the literal dash gives UNKNOWN.
     */
    public static RampEnable fromSerializedName(String key) {
        return serializedNameMap.get(key);
    }

    @Override
    public final String toString() {
        return EnumUtil.getAnnotationValue(RampEnable.class, this);
    }
}
