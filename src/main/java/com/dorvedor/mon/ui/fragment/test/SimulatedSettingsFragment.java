/*
 * Shows the simulated-settings screen, stored in the app's private preferences file, and forwards
 * each changed key to the service while the fragment is resumed. Two keys are read as booleans and
 * sent in a boolean bundle. Every other changed key is read as a list value and sent in a string
 * bundle that names the service preferences file.
 */
package com.dorvedor.mon.ui.fragment.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.handler.AppSettingsHandler;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

public class SimulatedSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This is set in onCreate to the same preferences object the listener is registered on.
     * Reading it gives the same values as the callback's sharedPreferences argument.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(SharedPrefsNames.getAppPreferencesName());
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        prefs = getPreferenceManager().getSharedPreferences();

        addPreferencesFromResource(R.xml.simulated_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregister the listener whenever a key changes
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        Bundle settingsBundle;

        // Only these two keys are treated as booleans. Any other changed key must belong to a
        // ListPreference on this screen, or the lookup and cast below fail.
        if (s.equals(getString(R.string.simulated_pref_upgrade_enable_key)) || s.equals(getString(R.string.simulated_pref_server_offline_key))) {
            // A key with no stored value reads as false.
            boolean value = prefs.getBoolean(s, false);

            settingsBundle = AppSettingsHandler.createBooleanSettingsBundle(s, value);
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "App preference " + s + " = " + value + " sent to service.");
        }
        else {
            ListPreference listPref = (ListPreference) getPreferenceScreen().findPreference(s);
            String value = listPref.getValue();

            // The file name is written literally here and differs from the app preferences name
            // that AppServerFragment passes for its string settings.
            settingsBundle = AppSettingsHandler.createStringSettingsBundle(s, value, "com.dorvedor.mon.service.preferences");
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "App preference " + s + " = " + value + " sent to service.");
        }

        // Each change notification sends exactly one bundle, whichever branch built it.
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, settingsBundle);
    }
}
