package com.dorvedor.mon.bluetooth.rpc.enums;

import com.c.a.a.c;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public enum RampEnable {
    @c(a="Off") OFF,
    @c(a="On") ON,
    @c(a="Auto") AUTO,
    /**
     * UNKNOWN stands for the "-" string.
     */
    @c(a="-") UNKNOWN;

    private static final Map<String, RampEnable> serializedNameMap = EnumUtil.mapByAnnotationValue(RampEnable.class);

    /**
     * A string with no match gives null. Only "-" gives UNKNOWN.
     */
    public static RampEnable fromSerializedName(String key) {
        return serializedNameMap.get(key);
    }

    @Override
    public final String toString() {
        return EnumUtil.getAnnotationValue(RampEnable.class, this);
    }
}
