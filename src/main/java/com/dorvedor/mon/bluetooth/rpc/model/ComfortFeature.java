/*
 * Maps the AutoSetComfort response value and presents it as one comfort-settings row for the UI.
 * Unlike the ramp row, this row carries the enum value itself rather than the feature object, and
 * it has no click listener.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.AutoSetComfort;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.model.ComfortSettingRow;
import com.dorvedor.mon.ui.sleep.RMONComfortSettingsFragment;

import java.util.Arrays;
import java.util.List;

public class ComfortFeature implements PatientComfortSettings {

    @SerializedName("AutoSetComfort")
    private AutoSetComfort autoSetComfort;

    public ComfortFeature() {
    }

    public ComfortFeature(AutoSetComfort autoSetComfort) {
        this.autoSetComfort = autoSetComfort;
    }

    /**
     * Used by equals so that a subclass can refuse to be equal to this class, which keeps the
     * comparison symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ComfortFeature;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ComfortFeature)) return false;
        ComfortFeature other = (ComfortFeature) o;
        if (!other.canEqual(this)) return false;
        Object this$autoSetComfort = this.getAutoSetComfort();
        Object other$autoSetComfort = other.getAutoSetComfort();
        return !(this$autoSetComfort == null ? other$autoSetComfort != null : !this$autoSetComfort.equals(other$autoSetComfort));
    }

    /**
     * The hash starts at 1 and is multiplied by 59 before the enum's hash is added, or 0 when the
     * value is null, which gives 59 for an unset comfort value.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $autoSetComfort = this.getAutoSetComfort();
        result = result * PRIME + ($autoSetComfort == null ? 0 : $autoSetComfort.hashCode());
        return result;
    }

    public void setAutoSetComfort(AutoSetComfort autoSetComfort) {
        this.autoSetComfort = autoSetComfort;
    }

    public String toString() {
        return "ComfortFeature(autoSetComfort=" + this.getAutoSetComfort() + ")";
    }

    public AutoSetComfort getAutoSetComfort() {
        return this.autoSetComfort;
    }

    @Override
    public List<ComfortSettingRow> getComfortSettingsRows(BaseActivity activity, RMONComfortSettingsFragment.OnFragmentInteractionListener listener) {
        String responseText = activity.getResources().getString(R.string.hme_response);
        String responseInfo = activity.getResources().getString(R.string.hme_response_info);
        // Builds a spinner row with order value 0, the therapy_comfort_feature view id and an
        // empty value text. No click listener is passed, and autoSetComfort is not checked, so it
        // may be null here.
        return Arrays.asList(new ComfortSettingRow(responseText, 0,
                ComfortSettingRow.ControlType.ITEM_TYPE_SPINNER, autoSetComfort,
                R.id.therapy_comfort_feature, responseInfo, true, "", null));
    }
}
