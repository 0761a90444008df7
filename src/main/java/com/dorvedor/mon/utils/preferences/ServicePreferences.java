/*
 * Service-process counterpart of AppPreferences. obtainInstance checks that it runs in the service
 * process, then lazily creates the instance and binds the shared static preferences field to the
 * service file. getServiceInstance does the same, using the application as the context.
 */
package com.dorvedor.mon.utils.preferences;

import android.content.Context;

import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.tools.RMONTools;

/**
 * This class acts as a generic wrapper for persisting key/value data. This class <b>should only</b>
 * be accessed from the service process.
 */
public final class ServicePreferences extends BasePreferences {

    public static ServicePreferences instance;

    public static synchronized ServicePreferences getServiceInstance() {
        return obtainInstance(RMONApplication.getInstance());
    }

    public static synchronized ServicePreferences obtainInstance(Context context) {
        RMONTools.checkInServiceProcess();

        if (instance == null || preferences == null) {
            instance = new ServicePreferences();
            preferences = context.getSharedPreferences("com.dorvedor.mon.service.preferences", Context
                    .MODE_PRIVATE);
        }
        return instance;
    }

    private ServicePreferences() {
    }

    public static boolean isClinicalMode() {
        // Reads preferences without calling a getter first, so a getter must already have bound
        // it; an unset key reads as false.
        return preferences.getBoolean("com.dorvedor.mon.app.preferences.clinical_mode", false);

    }
}
