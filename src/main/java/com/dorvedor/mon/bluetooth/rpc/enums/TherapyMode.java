package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.c.a.a.c;
import com.dorvedor.airmini.china.R;

/**
 * UNKNOWN is neither AutoSet nor CPAP, so both checks below return false for it.
 */
public enum TherapyMode {
    @c(a="CPAP") CPAP(R.string.hme_settings_therapy_mode_cpap),
    @c(a="AutoSet") AUTOSET(R.string.hme_settings_therapy_mode_autoset),
    @c(a="HerAuto") HER_AUTO(R.string.hme_settings_therapy_mode_autoset_for_her),
    @c(a="-") UNKNOWN(R.string.unknown_value);

    private final int stringResource;

    private TherapyMode(int stringResource) {
        this.stringResource = stringResource;
    }

    /**
     * Treats HER_AUTO as AutoSet as well.
     */
    public final boolean isAnyAutoSet() {
        return this == AUTOSET || this == HER_AUTO;
    }

    public final boolean isCpap() {
        return this == CPAP;
    }

    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }
}
