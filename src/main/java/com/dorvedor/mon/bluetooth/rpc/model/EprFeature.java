/*
 * Carries the four pressure-relief fields of a device profile, each mapped by Gson from its JSON
 * key, and exposes them as at most one switch row in the comfort settings. Whether that row
 * appears depends only on the patient-access toggle, not on the enable toggle itself. Equality and
 * hashing cover all four fields in declaration order and treat null values safely.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.EprType;
import com.dorvedor.mon.bluetooth.rpc.enums.Toggle;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.model.ComfortSettingRow;
import com.dorvedor.mon.ui.sleep.RMONComfortSettingsFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EprFeature implements PatientComfortSettings {

    @SerializedName("EprEnable")
    private Toggle eprEnable;
    @SerializedName("EprType")
    private EprType eprType;
    @SerializedName("EprPressure")
    private Integer eprPressure;
    /**
     * Decides whether the pressure-relief row is offered to the patient at all; see
     * getComfortSettingsRows.
     */
    @SerializedName("EprEnablePatientAccess")
    private Toggle eprEnablePatientAccess;

    public EprFeature() {
    }

    public EprFeature(Toggle eprEnable, EprType eprType, Integer eprPressure, Toggle eprEnablePatientAccess) {
        this.eprEnable = eprEnable;
        this.eprType = eprType;
        this.eprPressure = eprPressure;
        this.eprEnablePatientAccess = eprEnablePatientAccess;
    }

    /**
     * Checked from the other side in equals, so a subclass that overrides it cannot end up equal
     * to a plain EprFeature in one direction only.
     */
    protected boolean canEqual(Object other) {
        return other instanceof EprFeature;
    }

    /**
     * Compares eprEnable, eprType, eprPressure and eprEnablePatientAccess in turn and stops at the
     * first mismatch. Two nulls count as equal; a null and a value do not.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EprFeature)) return false;
        EprFeature other = (EprFeature) o;
        if (!other.canEqual(this)) return false;
        Object this$eprEnable = this.getEprEnable();
        Object other$eprEnable = other.getEprEnable();
        if (this$eprEnable == null ? other$eprEnable != null : !this$eprEnable.equals(other$eprEnable)) return false;
        Object this$eprType = this.getEprType();
        Object other$eprType = other.getEprType();
        if (this$eprType == null ? other$eprType != null : !this$eprType.equals(other$eprType)) return false;
        Object this$eprPressure = this.getEprPressure();
        Object other$eprPressure = other.getEprPressure();
        if (this$eprPressure == null ? other$eprPressure != null : !this$eprPressure.equals(other$eprPressure))
            return false;
        Object this$eprEnablePatientAccess = this.getEprEnablePatientAccess();
        Object other$eprEnablePatientAccess = other.getEprEnablePatientAccess();
        return !(this$eprEnablePatientAccess == null ? other$eprEnablePatientAccess != null : !this$eprEnablePatientAccess.equals(other$eprEnablePatientAccess));
    }

    /**
     * Folds in each field's hash as result*59 + hash, using 0 for null; with all four fields null
     * the result is 1*59^4 = 12117361.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $eprEnable = this.getEprEnable();
        result = result * PRIME + ($eprEnable == null ? 0 : $eprEnable.hashCode());
        Object $eprType = this.getEprType();
        result = result * PRIME + ($eprType == null ? 0 : $eprType.hashCode());
        Object $eprPressure = this.getEprPressure();
        result = result * PRIME + ($eprPressure == null ? 0 : $eprPressure.hashCode());
        Object $eprEnablePatientAccess = this.getEprEnablePatientAccess();
        result = result * PRIME + ($eprEnablePatientAccess == null ? 0 : $eprEnablePatientAccess.hashCode());
        return result;
    }

    public void setEprEnable(Toggle eprEnable) {
        this.eprEnable = eprEnable;
    }

    public void setEprEnablePatientAccess(Toggle eprEnablePatientAccess) {
        this.eprEnablePatientAccess = eprEnablePatientAccess;
    }

    public void setEprPressure(Integer eprPressure) {
        this.eprPressure = eprPressure;
    }

    public void setEprType(EprType eprType) {
        this.eprType = eprType;
    }

    public String toString() {
        return "EprFeature(eprEnable=" + this.getEprEnable() + ", eprType=" + this.getEprType() + ", eprPressure=" + this.getEprPressure() + ", eprEnablePatientAccess=" + this.getEprEnablePatientAccess() + ")";
    }

    public Toggle getEprEnable() {
        return this.eprEnable;
    }

    public EprType getEprType() {
        return this.eprType;
    }

    public Integer getEprPressure() {
        return this.eprPressure;
    }

    public Toggle getEprEnablePatientAccess() {
        return this.eprEnablePatientAccess;
    }

    @Override
    public List<ComfortSettingRow> getComfortSettingsRows(BaseActivity activity, RMONComfortSettingsFragment.OnFragmentInteractionListener listener) {
        String eprFeatureText = activity.getResources().getString(R.string.comfort_settings_pressure_relief);
        String eprFeatureInfo = activity.getResources().getString(R.string.comfort_settings_pressure_relief_info);

        // Precondition: eprEnablePatientAccess must be set, because toBoolean is called on it
        // directly and a null throws NullPointerException. When access is off, the feature
        // contributes no row at all.
        if (!eprEnablePatientAccess.toBoolean()) {
            return Collections.emptyList();
        }
        // Builds a single switch row with order value 2 and the therapy_epr_switch view id,
        // carrying this object, an empty value text and no click listener.
        return Arrays.asList(new ComfortSettingRow(
                eprFeatureText,
                2,
                ComfortSettingRow.ControlType.ITEM_TYPE_SWITCH,
                this,
                R.id.therapy_epr_switch,
                eprFeatureInfo,
                true,
                "",
                null
        ));
    }
}
