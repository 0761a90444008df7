/*
 * Groups the four optional feature objects of a device profile as they arrive in the JSON; the
 * support checks treat a null field as an unsupported feature. getSettings returns the ramp,
 * pressure-relief and smart start/stop features as PatientComfortSettings. A new response is
 * applied with updateFromResponse, which replaces every field in one step.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.AutoSetComfort;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class FeatureProfiles implements Serializable {

    @SerializedName("AutoRampFeature")
    private AutoRampFeature autoRampFeature;
    @SerializedName("EprFeature")
    private EprFeature eprFeature;
    @SerializedName("SmartStartStopFeature")
    private SmartStartStopFeature smartStartStopFeature;
    @SerializedName("ComfortFeature")
    private ComfortFeature comfortFeature;

    public FeatureProfiles() {
    }


    public FeatureProfiles(AutoRampFeature autoRampFeature, EprFeature eprFeature, SmartStartStopFeature smartStartStopFeature, ComfortFeature comfortFeature) {
        this.autoRampFeature = autoRampFeature;
        this.eprFeature = eprFeature;
        this.smartStartStopFeature = smartStartStopFeature;
        this.comfortFeature = comfortFeature;
    }

    public void setAutoRampFeature(AutoRampFeature autoRampFeature) {
        this.autoRampFeature = autoRampFeature;
    }

    public void setComfortFeature(ComfortFeature comfortFeature) {
        this.comfortFeature = comfortFeature;
    }

    public void setEprFeature(EprFeature eprFeature) {
        this.eprFeature = eprFeature;
    }

    public void setSmartStartStopFeature(SmartStartStopFeature smartStartStopFeature) {
        this.smartStartStopFeature = smartStartStopFeature;
    }

    protected boolean canEqual(Object other) {
        return other instanceof FeatureProfiles;
    }

    /**
     * Compares the four features in field order using each feature's own equals, and treats two
     * nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FeatureProfiles)) return false;
        FeatureProfiles other = (FeatureProfiles) o;
        if (!other.canEqual(this)) return false;
        Object this$autoRampFeature = this.getAutoRampFeature();
        Object other$autoRampFeature = other.getAutoRampFeature();
        if (this$autoRampFeature == null ? other$autoRampFeature != null : !this$autoRampFeature.equals(other$autoRampFeature))
            return false;
        Object this$eprFeature = this.getEprFeature();
        Object other$eprFeature = other.getEprFeature();
        if (this$eprFeature == null ? other$eprFeature != null : !this$eprFeature.equals(other$eprFeature))
            return false;
        Object this$smartStartStopFeature = this.getSmartStartStopFeature();
        Object other$smartStartStopFeature = other.getSmartStartStopFeature();
        if (this$smartStartStopFeature == null ? other$smartStartStopFeature != null : !this$smartStartStopFeature.equals(other$smartStartStopFeature))
            return false;
        Object this$comfortFeature = this.getComfortFeature();
        Object other$comfortFeature = other.getComfortFeature();
        return !(this$comfortFeature == null ? other$comfortFeature != null : !this$comfortFeature.equals(other$comfortFeature));
    }

    /**
     * Uses the same 59-based fold as the feature classes, so equal profiles give equal hashes;
     * with every feature null the result is 59^4 = 12117361.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $autoRampFeature = this.getAutoRampFeature();
        result = result * PRIME + ($autoRampFeature == null ? 0 : $autoRampFeature.hashCode());
        Object $eprFeature = this.getEprFeature();
        result = result * PRIME + ($eprFeature == null ? 0 : $eprFeature.hashCode());
        Object $smartStartStopFeature = this.getSmartStartStopFeature();
        result = result * PRIME + ($smartStartStopFeature == null ? 0 : $smartStartStopFeature.hashCode());
        Object $comfortFeature = this.getComfortFeature();
        result = result * PRIME + ($comfortFeature == null ? 0 : $comfortFeature.hashCode());
        return result;
    }


    public String toString() {
        return "FeatureProfiles(autoRampFeature=" + this.getAutoRampFeature() + ", eprFeature=" + this.getEprFeature() + ", smartStartStopFeature=" + this.getSmartStartStopFeature() + ", comfortFeature=" + this.getComfortFeature() + ")";
    }

    public AutoRampFeature getAutoRampFeature() {
        return this.autoRampFeature;
    }

    public EprFeature getEprFeature() {
        return this.eprFeature;
    }

    public SmartStartStopFeature getSmartStartStopFeature() {
        return this.smartStartStopFeature;
    }

    public ComfortFeature getComfortFeature() {
        return this.comfortFeature;
    }

    /**
     * Copies all four references, so a feature missing from the response becomes null here and
     * stops being supported. The argument must not be null, and the feature objects are shared
     * with the response rather than copied.
     */
    public void updateFromResponse(FeatureProfiles featureProfiles) {
        this.autoRampFeature = featureProfiles.getAutoRampFeature();
        this.eprFeature = featureProfiles.getEprFeature();
        this.smartStartStopFeature = featureProfiles.getSmartStartStopFeature();
        this.comfortFeature = featureProfiles.getComfortFeature();
    }


    /**
     * Leaves out comfortFeature. The returned list has a fixed size, keeps this order and may hold
     * nulls for unsupported features, so callers must skip null entries.
     */
    public List<PatientComfortSettings> getSettings() {
        return Arrays.asList(autoRampFeature, eprFeature, smartStartStopFeature);
    }

    /**
     * Because && binds tighter than ||, this reads: ramp present, or pressure relief present, or
     * AUTOSET mode with comfort present. For example, a profile with only comfortFeature set and a
     * mode other than AUTOSET gives false, and smart start/stop alone never makes the section
     * supported.
     */
    public boolean isComfortSectionSupported(TherapyMode therapyMode) {
        return (this.autoRampFeature != null) || (this.eprFeature != null) || (therapyMode == TherapyMode.AUTOSET) && (comfortFeature != null);
    }

    /**
     * This check and the two after it only test whether the feature object is present, not any of
     * its fields.
     */
    public boolean isEprFeatureSupported() {
        return (this.eprFeature != null);
    }

    public boolean isRampFeatureSupported() {
        return (this.autoRampFeature != null);
    }

    public boolean isSmartStartStopFeatureSupported() {
        return (this.smartStartStopFeature != null);
    }

    /**
     * True only in AUTOSET mode with a comfort feature whose value is not UNKNOWN. A comfort
     * feature whose value is null also passes, because null differs from UNKNOWN.
     */
    public boolean isAutoSetComfortSupported(TherapyMode therapyMode) {
        if(this.comfortFeature == null){
            return false;
        }
        return (therapyMode == TherapyMode.AUTOSET) && (this.comfortFeature.getAutoSetComfort() != AutoSetComfort.UNKNOWN);
    }
}
