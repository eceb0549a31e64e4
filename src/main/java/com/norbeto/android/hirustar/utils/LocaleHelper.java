package com.norbeto.android.hirustar.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language stored in AppPreferences ("en" or "si") to a context's configuration.
 */
public class LocaleHelper {

    public static Context wrapContext(Context context) {
        return applyLanguage(context, new AppPreferences(context).getLanguage());
    }

    /**
     * Stores the language, so every context wrapped after this call uses it.
     */
    public static Context setLocale(Context context, String language) {
        new AppPreferences(context).setLanguage(language);
        return applyLanguage(context, language);
    }

    private static Context applyLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
