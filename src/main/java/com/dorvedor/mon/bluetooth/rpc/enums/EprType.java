/*
 * Maps EPR type wire values to Android string resources for display, and can also return each
 * constant's serialized name for sending back.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.utils.EnumUtil;

public enum EprType {
    @SerializedName("Ramp") RAMP(R.string.hme_epr_type_ramp_only),
    @SerializedName("FullTime") FULL_TIME(R.string.hme_epr_type_full_time),
    @SerializedName("-") UNKNOWN(R.string.unknown_value);

    int stringResource;

    private EprType(int resourceId) {
        this.stringResource = resourceId;
    }

    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }

    /**
     * Passes the enum class and this constant to EnumUtil, which returns the name given in the
     * SerializedName annotation.
     */
    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(EprType.class, this);
    }
}
