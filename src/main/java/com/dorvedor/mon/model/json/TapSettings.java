/*
 * Settings payload built from therapy settings: the constructor converts TherapySettings into RPC
 * params and copies its feature profiles, active profile and therapy profiles into a new
 * SettingsResponse. fgSerialNumber and therapySummaries stay null until set through the Lombok
 * setters.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.model.SetRpcParams;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.model.therapy.TherapySettings;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class TapSettings {

    @SerializedName("FgSerialNumber")
    private String fgSerialNumber;

    @SerializedName("TherapySummaries")
    private TherapySummary[] therapySummaries;

    @SerializedName("Settings")
    private SettingsResponse settingsResponses;

    /**
     * therapySettings must be non-null; only the three profile parts of its RPC params are copied.
     */
    public TapSettings(TherapySettings therapySettings) {
        SetRpcParams rpcParams = therapySettings.toRpcParams();

        settingsResponses = new SettingsResponse();
        settingsResponses.setFeatureProfiles(rpcParams.getFeatureProfiles());
        settingsResponses.setActiveTherapyProfile(rpcParams.getActiveTherapyProfile());
        settingsResponses.setTherapyProfiles(rpcParams.getTherapyProfiles());
    }

}
