/*
 * Groups up to three therapy profiles, which Gson fills from the JSON keys named on the fields.
 * getTherapyProfile maps each of the CPAP, AUTOSET and HER_AUTO modes to one field.
 * getTherapyProfiles lists whichever profiles are present. updateFromResponse replaces all three
 * at once from a newer instance. equals and hashCode compare the three profiles field by field and
 * treat two nulls as equal, so two empty instances are equal.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;
import com.dorvedor.mon.model.json.TherapyProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TherapyProfiles
        implements Serializable {

    /**
     * Any of the three fields stays null when its JSON key is absent. equals, hashCode, toString
     * and both profile readers accept that null.
     */
    @SerializedName("AutoSetForHerProfile")
    private TherapyProfile autoSetForHerProfile;
    @SerializedName("AutoSetProfile")
    private TherapyProfile autoSetProfile;
    @SerializedName("CpapProfile")
    private TherapyProfile cpapProfile;

    /**
     * Leaves all three profiles null until setters, Gson or updateFromResponse fill them.
     */
    public TherapyProfiles() {
    }

    public TherapyProfiles(TherapyProfile autoSetForHerProfile, TherapyProfile autoSetProfile, TherapyProfile cpapProfile) {
        this.autoSetForHerProfile = autoSetForHerProfile;
        this.autoSetProfile = autoSetProfile;
        this.cpapProfile = cpapProfile;
    }

    /**
     * equals calls this on the other side, so a subclass that overrides it can refuse equality
     * with a plain TherapyProfiles.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TherapyProfiles;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TherapyProfiles)) return false;
        TherapyProfiles other = (TherapyProfiles) o;
        if (!other.canEqual(this)) return false;
        Object this$autoSetForHerProfile = this.getAutoSetForHerProfile();
        Object other$autoSetForHerProfile = other.getAutoSetForHerProfile();
        if (this$autoSetForHerProfile == null ? other$autoSetForHerProfile != null : !this$autoSetForHerProfile.equals(other$autoSetForHerProfile))
            return false;
        Object this$autoSetProfile = this.getAutoSetProfile();
        Object other$autoSetProfile = other.getAutoSetProfile();
        if (this$autoSetProfile == null ? other$autoSetProfile != null : !this$autoSetProfile.equals(other$autoSetProfile))
            return false;
        Object this$cpapProfile = this.getCpapProfile();
        Object other$cpapProfile = other.getCpapProfile();
        return !(this$cpapProfile == null ? other$cpapProfile != null : !this$cpapProfile.equals(other$cpapProfile));
    }

    /**
     * Folds the three hashes in order, with 59 as multiplier and 0 for each null. Example: with
     * all three null the result is ((1*59)*59)*59 = 205379.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $autoSetForHerProfile = this.getAutoSetForHerProfile();
        result = result * PRIME + ($autoSetForHerProfile == null ? 0 : $autoSetForHerProfile.hashCode());
        Object $autoSetProfile = this.getAutoSetProfile();
        result = result * PRIME + ($autoSetProfile == null ? 0 : $autoSetProfile.hashCode());
        Object $cpapProfile = this.getCpapProfile();
        result = result * PRIME + ($cpapProfile == null ? 0 : $cpapProfile.hashCode());
        return result;
    }

    public void setAutoSetForHerProfile(TherapyProfile autoSetForHerProfile) {
        this.autoSetForHerProfile = autoSetForHerProfile;
    }

    public void setAutoSetProfile(TherapyProfile autoSetProfile) {
        this.autoSetProfile = autoSetProfile;
    }

    public void setCpapProfile(TherapyProfile cpapProfile) {
        this.cpapProfile = cpapProfile;
    }

    public String toString() {
        return "TherapyProfiles(autoSetForHerProfile=" + this.getAutoSetForHerProfile() + ", autoSetProfile=" + this.getAutoSetProfile() + ", cpapProfile=" + this.getCpapProfile() + ")";
    }

    public TherapyProfile getAutoSetForHerProfile() {
        return autoSetForHerProfile;
    }

    public TherapyProfile getAutoSetProfile() {
        return autoSetProfile;
    }

    public TherapyProfile getCpapProfile() {
        return cpapProfile;
    }

    /**
     * Returns a new list ordered CPAP, AutoSet, AutoSet for Her, with nulls skipped. The list may
     * be empty, and a position in it does not identify a mode. Adding to or removing from the list
     * does not change this object.
     */
    public List<TherapyProfile> getTherapyProfiles() {
        List<TherapyProfile> therapyProfiles = new ArrayList<>();
        for(TherapyProfile therapyProfile : Arrays.asList(cpapProfile, autoSetProfile, autoSetForHerProfile))
            if(therapyProfile != null)
                therapyProfiles.add(therapyProfile);

        return therapyProfiles;
    }

    /**
     * Copies all three references, nulls included, so a profile missing from the response also
     * clears the one held here. The argument must not be null.
     */
    public void updateFromResponse(TherapyProfiles therapyProfiles) {
        this.autoSetForHerProfile = therapyProfiles.getAutoSetForHerProfile();
        this.autoSetProfile = therapyProfiles.getAutoSetProfile();
        this.cpapProfile = therapyProfiles.getCpapProfile();
    }

    /**
     * therapyMode must not be null, because a switch on a null enum throws NullPointerException.
     * Any mode other than the three listed returns null, and so does a mode whose profile is
     * unset.
     */
    public TherapyProfile getTherapyProfile(TherapyMode therapyMode) {
        switch (therapyMode) {
            case CPAP:
                return cpapProfile;
            case AUTOSET:
                return autoSetProfile;
            case HER_AUTO:
                return autoSetForHerProfile;
            default:
                return null;
        }
    }
}
