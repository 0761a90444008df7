/*
 * Converts between the Off and On wire values and a Boolean.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;

public enum Toggle {
    @SerializedName("Off") OFF, @SerializedName("On") ON;

    /**
     * Unboxes the argument, so a null Boolean throws NullPointerException instead of giving OFF.
     */
    public static Toggle fromBoolean(Boolean newValue) {
        if (newValue.booleanValue()) {
            return ON;
        }else
            return OFF;
    }

    public final Boolean toBoolean() {
        return this == ON;
    }
}
