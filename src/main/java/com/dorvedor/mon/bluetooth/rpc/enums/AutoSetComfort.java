/*
 * Maps the comfort setting's Gson wire values to Android string resources, so a parsed constant
 * can be shown as localized text through getDisplayedName.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;

public enum AutoSetComfort {
    /**
     * Off shows the standard string and On the soft string; the dash wire value parses to UNKNOWN.
     */
    @SerializedName("Off") OFF(R.string.hme_autoset_comfort_standard),
    @SerializedName("On") ON(R.string.hme_autoset_comfort_soft),
    @SerializedName("-") UNKNOWN(R.string.unknown_value);

    private int stringResource;

    private AutoSetComfort(int stringResource) {
        this.stringResource = stringResource;
    }

    public final String getDisplayedName(Context context) {
        return context.getResources().getString(this.stringResource);
    }
}
