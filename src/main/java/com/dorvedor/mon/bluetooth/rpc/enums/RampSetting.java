/*
 * Combines the ramp mode and ramp minutes into one selectable setting, and maps it to display
 * strings and back. getRampTime builds a constant from a mode and a time value, getRampEnable
 * recovers the mode, and knownValues plus fromDisplayedName support choosing a setting by its
 * localized label.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.dorvedor.airmini.china.R;

public enum RampSetting {
    /**
     * Declaration order is load-bearing: MIN_n must sit at ordinal n/5 for getRampTime, and
     * UNKNOWN must stay last for knownValues.
     */
    OFF(R.string.hme_settings_ramp_time_off, 5),
    MIN_5(R.string.hme_settings_ramp_time_5min, 5),
    MIN_10(R.string.hme_settings_ramp_time_10min, 10),
    MIN_15(R.string.hme_settings_ramp_time_15min, 15),
    MIN_20(R.string.hme_settings_ramp_time_20min, 20),
    MIN_25(R.string.hme_settings_ramp_time_25min, 25),
    MIN_30(R.string.hme_settings_ramp_time_30min, 30),
    MIN_35(R.string.hme_settings_ramp_time_35min, 35),
    MIN_40(R.string.hme_settings_ramp_time_40min, 40),
    MIN_45(R.string.hme_settings_ramp_time_45min, 45),
    /**
     * OFF and AUTO carry 5 minutes, and UNKNOWN carries 0.
     */
    AUTO(R.string.hme_settings_ramp_time_auto, 5),
    UNKNOWN(R.string.unknown_value, 0);

    private final int stringResource;
    private final int time;

    private RampSetting(int stringResource, int time) {
        this.stringResource = stringResource;
        this.time = time;
    }

    public final int getStringResource() {
        return this.stringResource;
    }

    public final int getTime()
    {
        return this.time;
    }

    /**
     * A null rampEnable throws NullPointerException from the switch, while ON and UNKNOWN both go
     * to the time branch.
     */
    public static RampSetting getRampTime(RampEnable rampEnable, int rampTime) {
        switch (rampEnable) {
            case OFF:
                return OFF;
            case AUTO:
                return AUTO;
            default:
                // Accepts only multiples of 5 from 5 to 45, so 12, 0 and 50 give UNKNOWN.
                if ((rampTime % 5 != 0) || (rampTime < 5) || (rampTime > 45)) {
                    return UNKNOWN;
                }
                // Uses the ordinal: a time of 20 gives 20/5=4, and values()[4] is MIN_20.
                return RampSetting.values()[(rampTime / 5)];
        }
    }

    /**
     * Compares localized text, so the result depends on the context's current locale; no match
     * gives UNKNOWN.
     */
    public static RampSetting fromDisplayedName(Context context, String displayedName) {
        for (RampSetting rampSetting : RampSetting.values()) {
            if (rampSetting.getDisplayedName(context).equals(displayedName)) {
                return rampSetting;
            }
        }
        return UNKNOWN;
    }

    public final RampEnable getRampEnable() {
        switch (this) {
            case OFF:
                return RampEnable.OFF;
            case AUTO:
                return RampEnable.AUTO;
        }
        // Every constant other than OFF and AUTO maps to ON, including UNKNOWN.
        return RampEnable.ON;
    }

    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }

    /**
     * Drops only the last constant, so the array has OFF through AUTO in declaration order and
     * omits UNKNOWN.
     */
    public static String[] knownValues(Context context) {
        String[] values = new String[RampSetting.values().length - 1];
        for (int it = 0; it < values.length; ++it)
            values[it] = RampSetting.values()[it].getDisplayedName(context);

        return values;
    }
}
