/*
 * Holds a record id and two JSON text fields, with equality and hashing over all three fields, so
 * instances with equal values, nulls included, compare equal and hash alike.
 */
package com.dorvedor.mon.model.local;

/**
 * A device's therapy and feature profiles as JSON, stored in RMON__FGCAPABILITIES (PROFILES and
 * FEATURES) and linked from FgDevice through settingsKey.
 */
public class FGCapabilities {

    public Long id;

    public String therapyProfilesJson;
    public String featureProfilesJson;

    public FGCapabilities() {
    }

    /**
     * Stores the arguments as given, with no validation; any of them may be null.
     */
    public FGCapabilities(Long id, String therapyProfilesJson, String featureProfilesJson) {
        this.id = id;
        this.therapyProfilesJson = therapyProfilesJson;
        this.featureProfilesJson = featureProfilesJson;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FGCapabilities)) {
            return false;
        }
        FGCapabilities otherCapabilities = (FGCapabilities) other;
        Object thisId = this.id;
        Object otherId = otherCapabilities.id;
        // Two null ids match, while a null against a value does not.
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        Object thisProfiles = this.therapyProfilesJson;
        Object otherProfiles = otherCapabilities.therapyProfilesJson;
        if (thisProfiles == null ? otherProfiles != null : !thisProfiles.equals(otherProfiles)) {
            return false;
        }
        Object thisFeatures = this.featureProfilesJson;
        Object otherFeatures = otherCapabilities.featureProfilesJson;
        // The last field decides the result directly, since every earlier field already matched.
        return thisFeatures == null ? otherFeatures == null : thisFeatures.equals(otherFeatures);
    }

    @Override
    public int hashCode() {
        // Each field adds as result*59 plus its hash, null counting as 0; with all fields null the
        // result is ((1*59)*59)*59 = 205379.
        final int prime = 59;
        int result = 1;
        Object $id = this.id;
        result = (result * prime) + ($id == null ? 0 : $id.hashCode());
        Object $profiles = this.therapyProfilesJson;
        result = (result * prime) + ($profiles == null ? 0 : $profiles.hashCode());
        Object $features = this.featureProfilesJson;
        result = (result * prime) + ($features == null ? 0 : $features.hashCode());
        return result;
    }
}
