package com.dorvedor.mon.bluetooth.rpc.enums;

import com.c.a.a.c;
import com.dorvedor.mon.utils.EnumUtil;

public enum Tube {
    /**
     * Constant names cannot start with a digit, so the annotation strings carry the real sizes.
     */
    @c(a="15mm") SIZE_15MM, @c(a="19mm") SIZE_19MM, @c(a="3m") SIZE_3M;

    /**
     * Overridden, so valueOf needs name(), not this string.
     */
    @Override
    public final String toString() {
        return this.getSerializedName();
    }

    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(Tube.class, this);
    }
}
