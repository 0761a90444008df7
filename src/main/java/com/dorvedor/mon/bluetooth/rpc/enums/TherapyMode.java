/*
 * Lists the therapy modes with their localized display strings and helpers that group the modes.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;

public enum TherapyMode {
    @SerializedName("CPAP") CPAP(R.string.hme_settings_therapy_mode_cpap),
    @SerializedName("AutoSet") AUTOSET(R.string.hme_settings_therapy_mode_autoset),
    @SerializedName("HerAuto") HER_AUTO(R.string.hme_settings_therapy_mode_autoset_for_her),
    /**
     * UNKNOWN is parsed from the dash wire value, and it is neither an AutoSet mode nor CPAP.
     */
    @SerializedName("-") UNKNOWN(R.string.unknown_value);

    private final int stringResource;

    private TherapyMode(int stringResource) {
        this.stringResource = stringResource;
    }

    /**
     * Both AUTOSET and HER_AUTO count as AutoSet variants.
     */
    public final boolean isAnyAutoSet() {
        return this == AUTOSET || this == HER_AUTO;
    }

    public final boolean isCpap() {
        return this == CPAP;
    }

    /**
     * Resolves the stored resource id through the context, so the text follows the app's current
     * locale.
     */
    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }
}
