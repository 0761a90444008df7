package com.dorvedor.mon.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Gives contexts whose resources use a fixed language, whatever the device setting.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * Makes the language the default locale and returns a context whose configuration uses it.
     */
    public static Context setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Wraps the context in one that uses the language, for an activity's base context.
     */
    public static Context wrap(Context context, String lang) {
        return new ContextWrapper(setLocale(context, lang));
    }
}
