/*
 * Saves a device's settings snapshot carried as a SettingsPayload, which toBundle serializes and
 * the string constructor parses back. getBundle finds the device by profileName, appends a
 * SettingsHistory row when the settings differ from the stored one, and then inserts or updates
 * the device's FGCapabilities with the feature and therapy profile JSON. A missing device, missing
 * settings or no active therapy profile leave the database untouched, and the result is always
 * Bundle.EMPTY.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.model.local.FGCapabilities;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.SettingsHistory;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Date;

public final class SaveSettingsRequest extends QueryResult {

    private final String profileName;
    private final SettingsResponse settingsResponse;

    private SaveSettingsRequest(String profileName, SettingsResponse settingsResponse) {
        this.profileName = profileName;
        this.settingsResponse = settingsResponse;
    }

    public SaveSettingsRequest(String parameters) {
        // Each field is read from its own parse of the same string, so both come from the same
        // payload values.
        this(parsePayload(parameters).profileName, parsePayload(parameters).settingsResponse);
    }

    @Override
    public final Bundle getBundle() {
        StringBuilder builder = new StringBuilder();
        builder.append("Attempting to save settings for: ").append(profileName);

        DatabaseManager dbManager = DatabaseManager.getInstance();
        FgDevice fgDevice = dbManager.findFgDevice(profileName);

        // Returns before any write; settingsResponse is checked for null before
        // getActiveTherapyProfile is called on it.
        if (fgDevice == null || settingsResponse == null || settingsResponse.getActiveTherapyProfile() == null) {
            return Bundle.EMPTY;
        }

        // Save settings history
        SettingsHistory history = dbManager.findSettingsHistory(fgDevice.rowKey);

        Date now = new Date();
        // A new history row is added only when none exists yet or the stored settings, parsed back
        // with parseSettings, are not equal to the incoming ones, so saving the same settings
        // twice adds one row, not two.
        if (history == null || !history.parseSettings().equals(settingsResponse)) {
            history = new SettingsHistory();
            history.settingsJson = settingsResponse.getJson();
            history.changedAt = now;
            synchronized (history) {
                history.device = fgDevice;
                history.deviceKey = fgDevice == null ? null : fgDevice.rowKey;
                history.deviceCacheKey = history.deviceKey;
            }
            // Inserted after the device and its keys are set, so the row is stored linked to this
            // device.
            dbManager.daoSession.insert(history);
        }

        // Save FG settings
        FGCapabilities settings = fgDevice.loadSettings();
        // With no capabilities row yet, a new one is inserted and then linked to the device;
        // otherwise the existing row's profile JSON is overwritten in place.
        if (settings == null) {
            settings = new FGCapabilities();
            settings.featureProfilesJson = settingsResponse.getFeatureProfilesJson();
            settings.therapyProfilesJson = settingsResponse.getTherapyProfilesJson();
            dbManager.daoSession.fgCapabilitiesDao.insertOrReplace(settings);
            // Runs after the fgCapabilitiesDao call, so settingsKey takes whatever settings.id
            // holds at that point.
            synchronized (fgDevice) {
                fgDevice.cachedSettings = settings;
                fgDevice.settingsKey = settings.id;
                fgDevice.cachedSettingsKey = fgDevice.settingsKey;
            }
            dbManager.daoSession.fgDeviceDao.update(fgDevice);
        } else {
            settings.featureProfilesJson = settingsResponse.getFeatureProfilesJson();
            settings.therapyProfilesJson = settingsResponse.getTherapyProfilesJson();
            dbManager.daoSession.fgCapabilitiesDao.update(settings);
        }
        return Bundle.EMPTY;
    }

    private static SettingsPayload parsePayload(String parameters) {
        return GsonFactory.createGson().fromJson(parameters, SettingsPayload.class);
    }

    /**
     * Builds the string the constructor parses, with fgKey stored as profileName next to the
     * settings.
     */
    public static Bundle toBundle(String fgKey, SettingsResponse settingsResponse) {
        return JsonBundles.createJsonBundle(GsonFactory.createGson().toJson(new SettingsPayload(fgKey, settingsResponse)));
    }

    public static class SettingsPayload {

        String profileName;
        SettingsResponse settingsResponse;

        public SettingsPayload(String profileName, SettingsResponse settingsResponse) {
            this.profileName = profileName;
            this.settingsResponse = settingsResponse;
        }
    }
}
