package com.dorvedor.mon.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.section.hme.RMONHmeCurrentSettingsActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeDeviceSettingsActivity;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.preferences.BasePreferences;

/**
 * Entry point of the app. It has no layout: it starts the app's file log and records the first
 * launch, then opens the first screen and finishes. In order: the app update screen when an update
 * is required, the clinical settings in clinical mode, the welcome screen until the current terms
 * are accepted, otherwise the dashboard, with the registration (or the e-mail check) over it until
 * the user has logged in. The opened screen gets the clean launch flag, so it shows what the
 * current connection status needs.
 */
public class RMONLaunchActivity extends BaseBluetoothActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app side of the logs the service starts in RMONServiceIpcManager.
        AppLogger.initFileLogging(this, RMONApplication.RMONProcess.APP);

        AppPreferences.getAppInstance();
        // An unset timestamp means the app has never been launched.
        if (AppPreferences.getLongOrDefault("com.dorvedor.mon.app.preferences.app_first_launch_timestamp", 0) == 0) {
            RMONApplication.getInstance().appFirstLaunch();
        }
        RMONApplication.getInstance().updateAppStatus();

        Class<? extends BaseActivity> activityClass;
        if (RMONApplication.getInstance().checkAppUpgrade()) {
            activityClass = RMONAppUpdateActivity.class;
        } else if (AccountManager.isClinicalMode()) {
            // Same rule as RMONDashboardActivity in clinical mode.
            if (isConnectionReady()) {
                activityClass = RMONHmeCurrentSettingsActivity.class;
            } else {
                activityClass = RMONHmeDeviceSettingsActivity.class;
            }
        } else if (!BasePreferences.hasAcceptedCurrentTerms(this)) {
            activityClass = RMONWelcomeActivity.class;
        } else {
            activityClass = RMONDashboardActivity.class;
        }
        // Then the account, over the dashboard: the e-mail still to validate, or no log in yet.
        Class<? extends BaseActivity> accountClass = null;
        if (activityClass == RMONDashboardActivity.class) {
            if (AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.has_to_validate_email")) {
                accountClass = RMONValidateEmailActivity.class;
            } else if (!AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.logged_in")) {
                accountClass = RMONRegistrationActivity.class;
            }
        }

        Bundle extras = new Bundle();
        extras.putBoolean(CLEAN_LAUNCH, true);
        if (accountClass == null) {
            startActivity(activityClass, extras);
        } else {
            // As the welcome screen's Continue: leaving the account screen lands on the dashboard.
            startActivities(new Intent[]{new Intent(this, activityClass).putExtras(extras), new Intent(this, accountClass)});
        }
        finish();
    }
}
