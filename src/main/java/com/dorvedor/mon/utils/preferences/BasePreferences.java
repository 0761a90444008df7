/*
 * Gives static key/value accessors over one SharedPreferences object, held in a static field that
 * AppPreferences or ServicePreferences sets when its instance getter runs. getInstance picks the
 * getter from the current process, so calling it first ensures the field is bound. The other
 * statics use the field directly and throw NullPointerException if no getter has run. Writes use
 * commit, which saves synchronously before returning.
 */
package com.dorvedor.mon.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;

/**
 * Base wrapper around the SharedPreferences of the current process. The App process uses
 * {@link AppPreferences}, the service process uses {@link ServicePreferences}.
 */
public abstract class BasePreferences {

    protected static SharedPreferences preferences;

    /**
     * Returns the specific instance based on the current process.
     */
    public static BasePreferences getInstance() {
        return RMONApplication.getInstance().getProcess() == RMONApplication.RMONProcess.APP ? AppPreferences
                .getAppInstance() : ServicePreferences.getServiceInstance();
    }

    public static boolean areCookiesAccepted() {
        // Defaults to true, so consent counts as given until the key has been written.
        return getBooleanOrDefault("com.dorvedor.mon.app.preferences.cookies_accepted", true);
    }

    public static boolean hasAcceptedCurrentTerms(Context context) {
        int currentTOSVersion = context.getResources().getInteger(R.integer.terms_of_use_version);
        int currentPPVersion = context.getResources().getInteger(R.integer.privacy_policy_version);
        int lastReadTOSVersion = getIntOrDefault("com.dorvedor.mon.app.preferences.terms_conditions_ver", 0);
        int lastReadPPVersion = getIntOrDefault("com.dorvedor.mon.app.preferences.privacy_policy_ver", 0);

        // Both stored versions must be at least the current resource versions. For example, stored
        // 2 and 3 against current 2 and 4 passes the terms but fails the policy, so the result is
        // false. Unset keys read as 0, which passes only where a current version is 0 or less.
        boolean tosAccepted = lastReadTOSVersion >= currentTOSVersion;
        boolean ppAccepted = lastReadPPVersion >= currentPPVersion;

        return tosAccepted && ppAccepted;
    }

    /*****************************************************************************************************
     Public accessors for the current preferences
     ****************************************************************************************************/

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so a read made after this call sees the
        // new value.
        editor.commit();
    }

    public static String getString(String key) {
        return preferences.getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putInteger(String key, Integer value) {
        SharedPreferences.Editor editor = preferences.edit();
        // putInt takes a primitive int, so a null Integer throws NullPointerException on unboxing.
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getStringOrDefault(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static int getIntOrDefault(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLongOrDefault(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
