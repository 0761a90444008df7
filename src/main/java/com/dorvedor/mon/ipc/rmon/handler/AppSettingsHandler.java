/*
 * Writes one typed value into a named SharedPreferences file on request over IPC, and provides the
 * static factories that build that request bundle on the sending side. The factories and
 * handleRequest share the bundle keys APP_SETTINGS_PREFS_NAME, APP_SETTINGS_KEY,
 * APP_SETTINGS_VALUE and APP_SETTINGS_TYPE_VALUE, so renaming one on either side breaks the other.
 * Two keys have side effects after the write: the cookies-accepted flag sets analytics logging,
 * and the default-timezone integer resets the TimeUtils cache. Each request that has a bundle is
 * answered with success.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

public final class AppSettingsHandler implements RequestHandler {
    /**
     * Reads the prefs name, key and type from the bundle, writes the value with the setter that
     * matches the type, then logs and replies. commit() writes synchronously, so the value is
     * stored before the success reply goes out.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public final void handleRequest(IpcRequest cmd, IpcClient ipcR, AccessoryService accessoryService,
                                    BluetoothController bluetoothController, CommandCallback callback) {
        // Put value in the specified shared preferences
        Bundle bundle = cmd.getBundle();
        // A request without a bundle gets no reply at all, not even an error.
        if (bundle == null) return;

        String prefsName = bundle.getString("APP_SETTINGS_PREFS_NAME");
        SharedPreferences prefs = ipcR.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String key = bundle.getString("APP_SETTINGS_KEY");
        String value = "";
        ValueType type = (ValueType) bundle.getSerializable("APP_SETTINGS_TYPE_VALUE");

        switch (type) {
            case BOOLEAN:
                boolean booleanValue = bundle.getBoolean("APP_SETTINGS_VALUE");
                prefs.edit().putBoolean(key, bundle.getBoolean("APP_SETTINGS_VALUE")).commit();
                value = String.valueOf(booleanValue);

                // Analytics can only be switched on or off in the service process
                if ("com.dorvedor.mon.app.preferences.cookies_accepted".equals(key)) {
                    AnalyticsTracker.getInstance();
                    // In the app process the flag is still written to preferences, but
                    // loggingEnabled is left unchanged and only the error is logged.
                    if (RMONApplication.getInstance().getProcess() == RMONApplication.RMONProcess.APP) {
                        AppLogger.logEvent(AppLogger.LogCategory.IPC,
                                "Error!! Expected to be in the Service process when enabling/disabling Flurry, but was in the app process.");
                    } else {
                        AnalyticsTracker.getInstance().loggingEnabled = booleanValue;
                    }
                }
                break;
            case INTEGER:
                int intValue = bundle.getInt("APP_SETTINGS_VALUE");
                prefs.edit().putInt(key, intValue).commit();

                // Update TimeZone cache if it got updated
                if ("com.dorvedor.mon.app.preferences.default_timezone".equals(key)) {
                    // Runs only after the commit above, so the cache is reset once the new value
                    // is already stored.
                    TimeUtils.resetCache();
                }
                value = String.valueOf(intValue);
                break;
            case STRING:
                value = bundle.getString("APP_SETTINGS_VALUE");
                prefs.edit().putString(key, value).commit();
                break;
        }

        // value is the text form used only for this log line, e.g. an INTEGER 5 is logged as "5";
        // for STRING it is the stored string itself.
        AppLogger.logEvent(AppLogger.LogCategory.IPC, String.format("%s stored %s:%s as %s", getClass().getSimpleName(),
                prefsName, key, value));

        // Always reply with success
        ipcR.sendResult(IpcResponseFactory.successResponse(cmd));
    }

    /**
     * Carried in the bundle with putSerializable, which enum constants support, and cast back in
     * handleRequest to choose the Bundle getter.
     */
    enum ValueType {
        BOOLEAN,
        STRING,
        INTEGER
    }

    /**
     * Uses the default preferences name from SharedPrefsNames; defaultValue is the value that will
     * be stored, not a fallback.
     */
    public static Bundle createBooleanSettingsBundle(String key, boolean defaultValue) {
        return createBooleanSettingsBundle(key, defaultValue, SharedPrefsNames.getDefaultName());
    }

    public static Bundle createBooleanSettingsBundle(String key, boolean defaultValue, String prefsName) {
        Bundle bundle = createBaseSettingsBundle(key, prefsName);
        bundle.putBoolean("APP_SETTINGS_VALUE", defaultValue);
        bundle.putSerializable("APP_SETTINGS_TYPE_VALUE", ValueType.BOOLEAN);
        return bundle;
    }

    public static Bundle createIntSettingsBundle(String key, int defaultValue, String prefsName) {
        Bundle bundle = createBaseSettingsBundle(key, prefsName);
        bundle.putInt("APP_SETTINGS_VALUE", defaultValue);
        bundle.putSerializable("APP_SETTINGS_TYPE_VALUE", ValueType.INTEGER);
        return bundle;
    }

    public static Bundle createStringSettingsBundle(String key, String defaultValue, String prefsName) {
        Bundle bundle = createBaseSettingsBundle(key, prefsName);
        bundle.putString("APP_SETTINGS_VALUE", defaultValue);
        bundle.putSerializable("APP_SETTINGS_TYPE_VALUE", ValueType.STRING);
        return bundle;
    }

    /**
     * Shared by the three factories: sets the key and preferences name and leaves the value and
     * type for the caller to add.
     */
    private static Bundle createBaseSettingsBundle(String key, String defaultPrefsName) {
        Bundle bundle = new Bundle();
        bundle.putString("APP_SETTINGS_KEY", key);
        bundle.putString("APP_SETTINGS_PREFS_NAME", defaultPrefsName);
        return bundle;
    }
}
