package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.c.a.a.c;
import com.dorvedor.airmini.china.R;

/**
 * The label comes from the string resource, not the constant name: OFF shows the standard text, ON
 * the soft one.
 */
public enum AutoSetComfort {
    @c(a="Off") OFF(R.string.hme_autoset_comfort_standard),
    @c(a="On") ON(R.string.hme_autoset_comfort_soft),
    /**
     * The "-" string maps to UNKNOWN, which shows the generic unknown label.
     */
    @c(a="-") UNKNOWN(R.string.unknown_value);

    private int stringResource;

    private AutoSetComfort(int stringResource) {
        this.stringResource = stringResource;
    }

    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }
}
