package com.dorvedor.mon.utils.tools;

import com.dorvedor.mon.fig.FigWrapper;

/**
 * Names of the shared-preferences files, and the hooks the callers run around them. Only the two
 * file names and the FIG log level have a result; the callers use nothing else.
 */
public final class SharedPrefsNames {

    /**
     * The file AppPreferences reads.
     */
    private static final String APP_PREFERENCES = "com.dorvedor.mon.app.preferences";

    /**
     * The file ServicePreferences reads; APP_SETTINGS writes here unless another file is named.
     */
    private static final String SERVICE_PREFERENCES = "com.dorvedor.mon.service.preferences";

    private SharedPrefsNames() {
    }

    /**
     * Run before an IpcManager is built.
     */
    public static void init() {
    }

    /**
     * Run before the AccountManager is built.
     */
    public static void prepareForAccounts() {
    }

    /**
     * Run before the database is opened.
     */
    public static void prepareForDatabase() {
    }

    /**
     * Run before each FIG instance is built.
     */
    public static void loadSettings() {
    }

    /**
     * Run before the cloud firmware authorization request.
     */
    public static void getServerEnv() {
    }

    /**
     * Run on every version response, before an upgrade is looked for.
     */
    public static void clearFirmwareState() {
    }

    /**
     * Run once the device RPC versions are compared with the app's spec.
     */
    public static void markRpcsChecked() {
    }

    /**
     * Run before a key exchange.
     */
    public static void clear() {
    }

    public static FigWrapper.LogLevel getFigLogLevel() {
        return FigWrapper.LogLevel.OFF;
    }

    public static String getDefaultName() {
        return SERVICE_PREFERENCES;
    }

    public static String getAppPreferencesName() {
        return APP_PREFERENCES;
    }
}
