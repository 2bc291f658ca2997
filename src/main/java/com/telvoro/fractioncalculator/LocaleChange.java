package com.telvoro.fractioncalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language stored by Settings to a context before it is attached.
 */
public class LocaleChange {
    /**
     * Reads "Language" from the "Settings" preferences, falling back to the given language, and
     * returns base remade with that locale.
     */
    public static Context onAttach(Context base, String language) {
        SharedPreferences sharedPref = base.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        Locale locale = new Locale(sharedPref.getString("Language", language));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
