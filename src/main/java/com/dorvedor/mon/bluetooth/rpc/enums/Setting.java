/*
 * Names each device setting by its protocol key, and allows lookup from a key and sorting into a
 * fixed order. fromKey reads a static map built from getKey, and SettingComparator ranks settings
 * by their position in orderedSettings.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.dorvedor.mon.utils.EnumUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public enum Setting {
    MODE("TherapyMode"),
    TUBE("Tube"),
    MASK("MaskPressure"),
    EPR_TYPE("EprType"),
    RAMP_ENABLE("RampEnable"),
    RAMP_TIME("RampSetting"),
    SMART_START("SmartStart"),
    SMART_STOP("SmartStop"),
    EPR_ENABLE("EprEnable"),
    PRESSURE("CPAP-SetPressure"),
    START_PRESSURE("CPAP-StartPressure"),
    AUTOSET_START_PRESSURE("AutoSet-StartPressure"),
    MINIMUM_PRESSURE("AutoSet-MinPressure"),
    MAXIMUM_PRESSURE("AutoSet-MaxPressure"),
    EPR_LEVEL("EprPressure"),
    FLOWGEN_STATE("FGState"),
    COMFORT("AutoSetComfort");

    private final String key;
    /**
     * getKey is named by a string, so renaming that method would not be caught by the compiler.
     */
    private static final Map<Object, Setting> byKey = EnumUtil.mapByValueMethod(Setting.class, "getKey");

    /**
     * Lists all 17 constants once, starting with the ramp settings and ending with FLOWGEN_STATE.
     */
    protected static final List<Setting> orderedSettings = Arrays.asList(RAMP_ENABLE, RAMP_TIME, MAXIMUM_PRESSURE, PRESSURE, MINIMUM_PRESSURE, AUTOSET_START_PRESSURE, START_PRESSURE, MODE, TUBE, MASK, EPR_TYPE, SMART_START, SMART_STOP, EPR_ENABLE, EPR_LEVEL, COMFORT, FLOWGEN_STATE);

    private Setting(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Unknown keys return null; matching is exact and case-sensitive.
     */
    public static Setting fromKey(String key) {
        return byKey.get(key);
    }

    public static class SettingComparator implements Comparator<Setting> {
        @Override
        public int compare(Setting setting0, Setting setting1) {
            // A setting missing from the list would get index -1 and sort first; each compare
            // scans the list linearly.
            return Integer.compare(orderedSettings.indexOf(setting0), orderedSettings.indexOf(setting1));
        }
    }
}
