/*
 * Pairs the two pressure unit wire names with Android string resources for localized display.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;

public enum PressureUnits {
    /**
     * The wire name contains a Unicode subscript two character, so it must match exactly; plain
     * ASCII cmH2O would not map here.
     */
    @SerializedName("cmH\u2082O") CMH2O(R.string.hme_settings_pressure_units_cmh20),
    @SerializedName("hPa") HPA(R.string.hme_settings_pressure_units_hpa);

    private int stringResource;

    private PressureUnits(int stringResource) {
        this.stringResource = stringResource;
    }

    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }
}
