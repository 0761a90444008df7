/*
 * Shows the switches from the preferences resource, stored in the app's private preferences file.
 * On each click it runs a side effect chosen by the clicked key and then sends that key's stored
 * boolean to the service. It reacts through onPreferenceTreeClick rather than a change listener,
 * so it runs for every click on this screen while the fragment is shown.
 */
package com.dorvedor.mon.ui.fragment.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.handler.AppSettingsHandler;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

public class AppSettingsFragment extends PreferenceFragment {

    /**
     * This is cached in onCreate after the file name and mode are set, so it points at the same
     * file the switches write to.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName(SharedPrefsNames.getAppPreferencesName());
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        prefs = getPreferenceManager().getSharedPreferences();

        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String preferenceKey = preference.getKey();

        // Keys are matched against string resources. A key that matches none of them skips the
        // side effects but still falls through to send its value.
        if (preferenceKey.equals(getString(R.string.pref_simulated_app_ipc_manager_enabled))) {
            // Reset app side connections
            IpcManager.getInstance().reset(IpcManager.getInstance().bindCount.get());
        }
        else if (preferenceKey.equals(getString(R.string.pref_db_encryption_enabled))) {
            // Reset database
            DatabaseManager.getInstance();
            DatabaseManager.resetDatabase();
        }
        else if (preferenceKey.equals(getString(R.string.pref_fig_encryption_enabled))) {
            // Discard pair key when the connection is ready
            if (IpcManager.getInstance().connectionStatus.flowGenState.isReady()) {
                IpcManager.sendCommand(IpcCommand.DISCARD_PAIR_KEY);
            }
        }
        else if (preferenceKey.equals(getString(R.string.pref_simulated_ngcs_server_enabled))) {
            // Clear cached repository data
            AccountManager.getInstance().clearRepository();
        }

        // By the time the screen's onPreferenceTreeClick runs, a two-state preference has already
        // persisted its toggled value. A key with no stored boolean reads as false.
        boolean value = prefs.getBoolean(preferenceKey, false);

        // Unlike the string bundles, the boolean bundle is built without a preferences file name.
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, AppSettingsHandler.createBooleanSettingsBundle(preferenceKey, value));

        AppLogger.logEvent(AppLogger.LogCategory.IPC, "App preference " + preferenceKey + " = " + value + "sent to service.");

        // Returning the superclass result keeps the default click handling, such as opening nested
        // preference screens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
