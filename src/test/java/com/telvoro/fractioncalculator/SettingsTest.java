/*
 * Checks three stored choices on the Settings screen: the theme switch, the accent colour buttons
 * and the language dialog. Each choice is checked against the "Settings" preferences, and together
 * they must reach the calculator's next page. A second test checks that cancelling the language
 * dialog stores nothing. openSettings follows the intent that the settings key starts.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvoro.fractioncalculator.activities.MainActivity;
import com.telvoro.fractioncalculator.activities.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own launch.
     */
    ActivityController<MainActivity> calculator = App.launch();

    Settings openSettings() {
        App.tap(calculator.get(), R.id.buttonSettings);
        return App.follow(calculator.get(), Settings.class);
    }

    SharedPreferences settings() {
        return calculator.get().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @Test
    public void themeAccentAndLanguageReachTheCalculator() {
        Settings screen = openSettings();
        App.tap(screen, R.id.switchTheme);
        assertEquals(R.style.AppDark, settings().getInt("Theme", 0));
        // Switching the theme finishes the screen and starts a new Settings, which follow builds.
        assertTrue(screen.isFinishing());
        screen = App.follow(screen, Settings.class);

        App.tap(screen, R.id.button5);
        assertEquals("5", settings().getString("ColorAccent", null));
        // Only the chosen accent button gets a foreground mark.
        assertNotNull(screen.findViewById(R.id.button5).getForeground());
        assertNull(screen.findViewById(R.id.button1).getForeground());
        int color5 = screen.getColor(R.color.color5);
        assertEquals(color5, ((TextView) screen.findViewById(R.id.ColorAccent)).getCurrentTextColor());

        App.tap(screen, R.id.buttonLang);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup rows = dialog.findViewById(R.id.radio_group);
        assertTrue(rows.getParent() instanceof MaxHeightNestedScrollView);
        // The dialog has 13 rows. With no LanguageId stored yet, row 0 is the checked one.
        assertEquals(13, rows.getChildCount());
        assertTrue(((RadioButton) rows.getChildAt(0)).isChecked());
        // Row 3 stores the code es and LanguageId 3, closes the dialog and finishes the screen.
        rows.getChildAt(3).performClick();
        assertEquals("es", settings().getString("Language", null));
        assertEquals(3, settings().getInt("LanguageId", 0));
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());

        calculator.pause().resume();
        // On resume, the old calculator finishes and a new one starts. That new page must carry
        // the dark theme's background and the colour of accent 5.
        assertTrue(calculator.get().isFinishing());
        String page = App.page(App.follow(calculator.get(), MainActivity.class).findViewById(R.id.webview));
        assertTrue(page.contains("background-color:#303030"));
        assertTrue(page.contains("color: #673AB7"));
    }

    @Test
    public void cancelInTheLanguageDialogStoresNothing() {
        Settings screen = openSettings();
        App.tap(screen, R.id.buttonLang);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());
        // contains is used because getString with a default could not tell a stored value from a
        // missing one.
        assertFalse(settings().contains("Language"));
        assertFalse(settings().contains("LanguageId"));
        assertFalse(screen.isFinishing());
    }
}
