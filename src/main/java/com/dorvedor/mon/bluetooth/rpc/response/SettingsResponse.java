/*
 * Holds device settings: the therapy profiles, the active profile type and the feature profiles,
 * plus the fgState inherited from FgStateResponse. isFgStateResponse picks out a reply that
 * carries only that state. updateFromResponse merges a later reply into an existing instance:
 * single values only when present, and nested groups through their own merge, but only where this
 * instance already has them. build fills both profile groups with default objects so such merges
 * have a target. The typed getters walk to one feature or profile and return null when the group
 * or the selected entry is missing.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.RampEnable;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyProfileType;
import com.dorvedor.mon.bluetooth.rpc.model.AutoRampFeature;
import com.dorvedor.mon.bluetooth.rpc.model.ComfortFeature;
import com.dorvedor.mon.bluetooth.rpc.model.EprFeature;
import com.dorvedor.mon.bluetooth.rpc.model.FeatureProfiles;
import com.dorvedor.mon.bluetooth.rpc.model.SmartStartStopFeature;
import com.dorvedor.mon.bluetooth.rpc.model.TherapyProfiles;
import com.dorvedor.mon.model.json.TherapyProfile;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

public class SettingsResponse extends FgStateResponse implements Serializable {
    @SerializedName("TherapyProfiles")
    private TherapyProfiles therapyProfiles;
    @SerializedName("ActiveTherapyProfile")
    private TherapyProfileType activeTherapyProfile;
    @SerializedName("FeatureProfiles")
    private FeatureProfiles featureProfiles;

    /**
     * Narrowed to SettingsResponse, so equals here rejects any FgStateResponse whose class is not
     * this one or a subclass of it.
     */
    @Override
    protected boolean canEqual(Object obj) {
        return obj instanceof SettingsResponse;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SettingsResponse)) {
            return false;
        }
        SettingsResponse settingsResponse = (SettingsResponse) obj;
        if (!settingsResponse.canEqual(this)) {
            return false;
        }
        // The superclass equals compares the inherited state before the own fields; any mismatch
        // there ends the comparison.
        if (!super.equals(obj)) {
            return false;
        }
        // Own fields follow in declaration order, each matching when both values are null or when
        // equals accepts.
        TherapyProfiles therapyProfiles = getTherapyProfiles();
        TherapyProfiles otherTherapyProfiles = settingsResponse.getTherapyProfiles();
        if (therapyProfiles == null) {
            if (otherTherapyProfiles != null) {
                return false;
            }
        } else if (!therapyProfiles.equals(otherTherapyProfiles)) {
            return false;
        }
        TherapyProfileType activeTherapyProfile = getActiveTherapyProfile();
        TherapyProfileType otherActiveTherapyProfile = settingsResponse.getActiveTherapyProfile();
        if (activeTherapyProfile == null) {
            if (otherActiveTherapyProfile != null) {
                return false;
            }
        } else if (!activeTherapyProfile.equals(otherActiveTherapyProfile)) {
            return false;
        }
        FeatureProfiles featureProfiles = getFeatureProfiles();
        FeatureProfiles otherFeatureProfiles = settingsResponse.getFeatureProfiles();
        if (featureProfiles == null) {
            if (otherFeatureProfiles != null) {
                return false;
            }
            return true;
        } else if (featureProfiles.equals(otherFeatureProfiles)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash, then folds in the three own fields as (result + hash) *
        // 59 with null as 0. The last field is added without a further multiplication.
        int result = (super.hashCode() + 59) * 59;
        TherapyProfiles therapyProfiles = getTherapyProfiles();
        result = (result + (therapyProfiles == null ? 0 : therapyProfiles.hashCode())) * 59;
        TherapyProfileType activeTherapyProfile = getActiveTherapyProfile();
        result = (result + (activeTherapyProfile == null ? 0 : activeTherapyProfile.hashCode())) * 59;
        FeatureProfiles featureProfiles = getFeatureProfiles();
        return result + (featureProfiles != null ? featureProfiles.hashCode() : 0);
    }

    public void setActiveTherapyProfile(TherapyProfileType activeTherapyProfile) {
        this.activeTherapyProfile = activeTherapyProfile;
    }

    public void setFeatureProfiles(FeatureProfiles featureProfiles) {
        this.featureProfiles = featureProfiles;
    }

    public void setTherapyProfiles(TherapyProfiles therapyProfiles) {
        this.therapyProfiles = therapyProfiles;
    }

    @Override
    public String toString() {
        // Lists only the three own fields; the inherited fgState does not appear.
        return "SettingsResponse(therapyProfiles=" + getTherapyProfiles() + ", activeTherapyProfile=" + getActiveTherapyProfile() + ", featureProfiles=" + getFeatureProfiles() + ")";
    }

    /**
     * Leaves the three own fields null.
     */
    public SettingsResponse() {
    }

    public SettingsResponse(TherapyProfiles therapyProfiles, TherapyProfileType activeTherapyProfile, FeatureProfiles featureProfiles) {
        this.therapyProfiles = therapyProfiles;
        this.activeTherapyProfile = activeTherapyProfile;
        this.featureProfiles = featureProfiles;
    }

    public TherapyProfiles getTherapyProfiles() {
        return this.therapyProfiles;
    }

    public TherapyProfileType getActiveTherapyProfile() {
        return this.activeTherapyProfile;
    }

    public FeatureProfiles getFeatureProfiles() {
        return this.featureProfiles;
    }

    public SettingsResponse(FlowGenState flowGenState, TherapyProfiles therapyProfiles, TherapyProfileType therapyProfileType, FeatureProfiles featureProfiles) {
        this(therapyProfiles, therapyProfileType, featureProfiles);
        // Set after the three-field constructor, because that constructor does not touch the
        // inherited field.
        this.fgState = flowGenState;
    }

    /**
     * Overwrites both profile groups with newly constructed default objects, discarding any
     * existing ones, and returns this for chaining. fgState and activeTherapyProfile keep their
     * values. This gives updateFromResponse non-null groups to merge into.
     */
    public SettingsResponse build() {
        this.therapyProfiles = new TherapyProfiles(new TherapyProfile(), new TherapyProfile(), new TherapyProfile());
        this.featureProfiles = new FeatureProfiles(new AutoRampFeature(), new EprFeature(), new SmartStartStopFeature(), new ComfortFeature());
        return this;
    }

    /**
     * settingsResponse must not be null, because its getters are called unconditionally. A null
     * fgState or active profile in the incoming reply keeps the current value, so a partial reply
     * does not erase it.
     */
    public void updateFromResponse(SettingsResponse settingsResponse) {
        if (settingsResponse.getFgState() != null) {
            this.fgState = settingsResponse.getFgState();
        }
        if (settingsResponse.getActiveTherapyProfile() != null) {
            this.activeTherapyProfile = settingsResponse.getActiveTherapyProfile();
        }
        // Nested merges run only when this instance already holds the group; if its own group is
        // null, the incoming one is not taken over.
        if (getTherapyProfiles() != null) {
            this.therapyProfiles.updateFromResponse(settingsResponse.getTherapyProfiles());
        }
        if (getFeatureProfiles() != null) {
            this.featureProfiles.updateFromResponse(settingsResponse.getFeatureProfiles());
        }
    }

    @Override
    public String getJson() {
        // Serializes the whole object through GsonFactory, overriding the superclass's getJson.
        return GsonFactory.createGson().toJson(this);
    }

    public String getTherapyProfilesJson() {
        // Serializes only the therapy profiles; a null group gives Gson's text for null.
        return GsonFactory.createGson().toJson(this.therapyProfiles);
    }

    public String getFeatureProfilesJson() {
        return GsonFactory.createGson().toJson(this.featureProfiles);
    }

    public RampEnable getRampEnable() {
        // Null when the feature group or its auto-ramp entry is missing; otherwise the stored
        // RampEnable is returned unchanged.
        if (this.featureProfiles == null || this.featureProfiles.getAutoRampFeature() == null) {
            return null;
        }
        return this.featureProfiles.getAutoRampFeature().getRampEnable();
    }

    public Integer getRampTime() {
        if (this.featureProfiles == null || this.featureProfiles.getAutoRampFeature() == null) {
            return null;
        }
        return this.featureProfiles.getAutoRampFeature().getRampTime();
    }

    public Boolean getEprEnabled() {
        if (this.featureProfiles == null || this.featureProfiles.getEprFeature() == null) {
            return null;
        }
        // Converts the stored EprEnable value through its toBoolean. Null is returned only when
        // the group or the EPR feature is absent.
        return this.featureProfiles.getEprFeature().getEprEnable().toBoolean();
    }

    public Boolean getSmartStart() {
        if (this.featureProfiles == null || this.featureProfiles.getSmartStartStopFeature() == null) {
            return null;
        }
        // The smart start and smart stop getters share one feature object and convert its separate
        // values through toBoolean.
        return this.featureProfiles.getSmartStartStopFeature().getSmartStart().toBoolean();
    }

    public Boolean getSmartStop() {
        if (this.featureProfiles == null || this.featureProfiles.getSmartStartStopFeature() == null) {
            return null;
        }
        return this.featureProfiles.getSmartStartStopFeature().getSmartStop().toBoolean();
    }

    public TherapyMode getTherapyMode() {
        if (this.activeTherapyProfile == null) {
            return null;
        }
        // The mode comes from the active profile type itself, not from the stored profiles.
        return this.activeTherapyProfile.getTherapyMode();
    }

    public Float getStartPressure(TherapyMode therapyMode) {
        // Looks up the profile for therapyMode and returns null when the group is missing or has
        // no profile for that mode. The set, minimum and maximum pressure getters use the same
        // lookup.
        if (this.therapyProfiles == null || this.therapyProfiles.getTherapyProfile(therapyMode) == null) {
            return null;
        }
        return this.therapyProfiles.getTherapyProfile(therapyMode).getStartPressure();
    }

    public Float getSetPressure(TherapyMode therapyMode) {
        if (this.therapyProfiles == null || this.therapyProfiles.getTherapyProfile(therapyMode) == null) {
            return null;
        }
        return this.therapyProfiles.getTherapyProfile(therapyMode).getSetPressure();
    }

    public Float getMinPressure(TherapyMode therapyMode) {
        if (this.therapyProfiles == null || this.therapyProfiles.getTherapyProfile(therapyMode) == null) {
            return null;
        }
        return this.therapyProfiles.getTherapyProfile(therapyMode).getMinPressure();
    }

    public Float getMaxPressure(TherapyMode therapyMode) {
        if (this.therapyProfiles == null || this.therapyProfiles.getTherapyProfile(therapyMode) == null) {
            return null;
        }
        return this.therapyProfiles.getTherapyProfile(therapyMode).getMaxPressure();
    }

    public boolean isFgStateResponse() {
        // True only when fgState is set and none of the three own fields is, meaning the reply
        // carried just the state.
        return this.fgState != null && this.therapyProfiles == null && this.activeTherapyProfile == null && this.featureProfiles == null;
    }

    public boolean isEmpty() {
        // True only when all four fields, the inherited fgState included, are null.
        return this.therapyProfiles == null && this.activeTherapyProfile == null && this.featureProfiles == null && this.fgState == null;
    }
}
