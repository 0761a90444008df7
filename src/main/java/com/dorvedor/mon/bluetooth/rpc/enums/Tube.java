/*
 * Lists the three tube types by serialized name, and returns that name from toString.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

public enum Tube {
    @SerializedName("15mm") SIZE_15MM, @SerializedName("19mm") SIZE_19MM, @SerializedName("3m") SIZE_3M;

    /**
     * The text, such as 15mm, comes from the annotation through EnumUtil, not from the constant
     * name.
     */
    @Override
    public final String toString() {
        return this.getSerializedName();
    }

    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(Tube.class, this);
    }
}
