/*
 * Provides the App-process singleton over the app's shared preferences file. getAppInstance checks
 * that it runs in the App process, then lazily creates the instance and points the inherited
 * static preferences field at the app file. The static reads and writes on BasePreferences all use
 * that field, so getAppInstance must run before them. setCookiesAccepted saves the consent flag,
 * updates the running analytics tracker, and forwards the value over IPC to the service process.
 */
package com.dorvedor.mon.utils.preferences;

import android.content.Context;

import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.handler.AppSettingsHandler;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.tools.RMONTools;

/**
 * This class acts as a generic wrapper for persisting key/value data. This class <b>should only</b>
 * be accessed from the App process.
 */
public final class AppPreferences extends BasePreferences {

    public static AppPreferences instance;

    public static synchronized AppPreferences getAppInstance() throws RuntimeException {
        RMONTools.checkInAppProcess();

        // The instance is recreated when either value is null. Because preferences is the same
        // static field ServicePreferences assigns, this also rebinds it if it was cleared.
        if (instance == null || preferences == null) {
            instance = new AppPreferences();
            preferences = RMONApplication.getInstance().getSharedPreferences("com.dorvedor.mon.app.preferences", Context.MODE_PRIVATE);
        }
        return instance;
    }

    private AppPreferences() {
    }

    public static void setCookiesAccepted(boolean cookiesAccepted) {
        if (RMONApplication.getInstance().getProcess() != RMONApplication.RMONProcess.APP) {
            RMONTools.logIfFalse(false, LogCategory.IPC,
                    "Error!! Expected to be in the App process when enabling/disabling Flurry, but was in the service process.");
        } else {
            // Called for its side effect: it binds preferences to the app file before putBoolean
            // writes to it.
            getAppInstance();

            putBoolean("com.dorvedor.mon.app.preferences.cookies_accepted", cookiesAccepted);
            // Stores the new value in the tracker's loggingEnabled field so the running tracker
            // sees it without re-reading preferences.
            AnalyticsTracker.getInstance().loggingEnabled = cookiesAccepted;


            IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS,
                    AppSettingsHandler.createBooleanSettingsBundle("com.dorvedor.mon.app.preferences.cookies_accepted", cookiesAccepted,
                            "com.dorvedor.mon.service.preferences"));
            AppLogger.logEvent(LogCategory.IPC, "User's Flurry preference sent to service: " + String.valueOf(cookiesAccepted));
        }
    }
}
