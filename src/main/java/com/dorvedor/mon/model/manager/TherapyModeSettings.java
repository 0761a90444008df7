/*
 * Gives the therapy modes the UI should offer, and their display names, from a settings response
 * shared through one lazily created instance. Until some caller assigns settingsResponse, every
 * TherapyMode constant is offered; after that, only the modes of the response's profiles are
 * offered.
 */
package com.dorvedor.mon.model.manager;

import android.content.Context;

import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.model.json.TherapyProfile;

import java.util.ArrayList;
import java.util.List;

public final class TherapyModeSettings {
    private static TherapyModeSettings instance;
    public SettingsResponse settingsResponse;
    private int selectedIndex = -1;

    private TherapyModeSettings() {
    }

    public static synchronized TherapyModeSettings getInstance() {
        TherapyModeSettings therapyModeSettings;
        synchronized (TherapyModeSettings.class) {
            if (instance == null) {
                instance = new TherapyModeSettings();
            }
            therapyModeSettings = instance;
        }
        return therapyModeSettings;
    }

    public final TherapyMode[] getTherapyModes() {
        // No response yet: fall back to all enum constants in declaration order.
        if (this.settingsResponse == null) {
            return TherapyMode.values();
        }
        List<TherapyMode> arrayList = new ArrayList();
        // One entry per profile in response order, so repeated modes stay repeated.
        for (TherapyProfile therapyMode : this.settingsResponse.getTherapyProfiles().getTherapyProfiles()) {
            arrayList.add(therapyMode.getTherapyMode());
        }
        return arrayList.toArray(new TherapyMode[arrayList.size()]);
    }

    public final String[] getTherapyModeNames(Context context) {
        List arrayList = new ArrayList();
        // Names line up index for index with getTherapyModes, so a chosen position maps back to
        // the same mode.
        for (TherapyMode displayedName : getTherapyModes()) {
            arrayList.add(displayedName.getDisplayedName(context));
        }
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }
}
