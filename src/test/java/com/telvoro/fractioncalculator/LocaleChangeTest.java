/*
 * Follows a language change from end to end: Settings, then the language dialog, then the Deutsch
 * row. The calculator is then paused and resumed, which makes it start a new MainActivity. That
 * activity's resources must carry the de locale that LocaleChange applies in attachBaseContext.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvoro.fractioncalculator.activities.MainActivity;
import com.telvoro.fractioncalculator.activities.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeTest {
    @Test
    public void chosenLanguageBecomesTheLocaleOfTheNextScreen() {
        ActivityController<MainActivity> calculator = App.launch();
        App.tap(calculator.get(), R.id.buttonSettings);
        Settings settings = App.follow(calculator.get(), Settings.class);
        App.tap(settings, R.id.buttonLang);
        RadioGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        // The row is found by its label rather than its position, so the test still holds if the
        // list order changes.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((RadioButton) rows.getChildAt(i)).getText().toString().equals("Deutsch")) rows.getChildAt(i).performClick();
        }
        // Pausing and resuming the calculator is what makes it start itself again with the stored
        // language.
        calculator.pause().resume();
        MainActivity restarted = App.follow(calculator.get(), MainActivity.class);
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
