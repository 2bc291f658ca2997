/*
 * Launches through the manifest's launcher entry and checks the result: the application class, a
 * visible = key, an empty display page, and the tutorial dialog showing on a launch with empty
 * preferences.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvoro.fractioncalculator.activities.MainActivity;
import com.telvoro.fractioncalculator.dialogs.DialogTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsTheCalculatorWithItsKeypadAndTheTutorial() {
        MainActivity activity = App.launch().get();
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonEq).getVisibility());
        // An empty expression draws nothing between the body tags.
        assertTrue(App.page(activity.findViewById(R.id.webview)).contains("<body></body>"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTutorial);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
