/*
 * Names the data streams by serialized name, and uses that name as each constant's string form.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

public enum StreamType {
    @SerializedName("InspiratoryPressure-50hz") CURRENT_PRESSURE,
    @SerializedName("RemainingRampTime") REMAINING_RAMP_TIME,
    @SerializedName("Leak-TwoSecond") FILTERED_LEAK;

    @Override
    public final String toString() {
        // Returns the wire name, such as RemainingRampTime, instead of the constant name.
        return this.getSerializedName();
    }

    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(StreamType.class, this);
    }
}
