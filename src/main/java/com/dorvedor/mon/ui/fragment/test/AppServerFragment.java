/*
 * Shows a preference screen stored in the app's private shared preferences file and forwards each
 * changed entry to the service as an APP_SETTINGS command carrying a string bundle. The change
 * listener is registered in onResume and removed in onPause, so edits are forwarded only while the
 * fragment is resumed.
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

public class AppServerFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name and mode must be set before addPreferencesFromResource. Otherwise the
        // inflated preferences read and write the default preferences file instead of the app
        // preferences file.
        getPreferenceManager().setSharedPreferencesName(SharedPrefsNames.getAppPreferencesName());
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.server_preferences);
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
        // This relies on the changed key naming a ListPreference on this screen. findPreference
        // returns null for a key it does not hold, and the cast fails for any other preference
        // type.
        ListPreference listPref = (ListPreference) getPreferenceScreen().findPreference(s);
        String value = listPref.getValue();

        AppLogger.logEvent(AppLogger.LogCategory.IPC, "App preference " + s + " = " + value + " sent to service.");

        // The string bundle holds the key, the list's current value and the app preferences file
        // name. It is sent once per change notification.
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, AppSettingsHandler.createStringSettingsBundle(s, value, SharedPrefsNames.getAppPreferencesName()));
    }
}
