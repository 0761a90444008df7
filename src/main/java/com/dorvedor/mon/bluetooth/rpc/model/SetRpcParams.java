/*
 * Parameter object for setting the therapy profiles, the active therapy profile and the feature
 * profiles, with each field mapped to a JSON key through Gson annotations.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyProfileType;
import com.dorvedor.mon.utils.json.GsonFactory;

@lombok.Data
public class SetRpcParams {
    @SerializedName("TherapyProfiles")
    private TherapyProfiles therapyProfiles;

    @SerializedName("ActiveTherapyProfile")
    private TherapyProfileType activeTherapyProfile;

    @SerializedName("FeatureProfiles")
    private FeatureProfiles featureProfiles;

    public SetRpcParams(TherapyProfiles therapyProfiles, TherapyProfileType activeTherapyProfile, FeatureProfiles featureProfiles) {
        this.therapyProfiles = therapyProfiles;
        this.activeTherapyProfile = activeTherapyProfile;
        this.featureProfiles = featureProfiles;
    }

    public SetRpcParams() {
    }

    /**
     * Replaces the Lombok-generated text with the JSON form produced by a Gson instance from
     * GsonFactory.
     */
    @Override
    public String toString() {
        return GsonFactory.createGson().toJson(this);
    }
}
