/*
 * Wraps the base context with LocaleChange.onAttach before the application starts, passing the
 * language of the system configuration's first locale so resources follow it.
 */
package com.telvoro.fractioncalculator;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

public class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        String language = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        super.attachBaseContext(LocaleChange.onAttach(base, language));
    }
}
