/*
 * Checks that the rate key on the calculator shows a DialogRate. Its rate button must ask the
 * platform to view the app's store page and then close the dialog.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.telvoro.fractioncalculator.activities.MainActivity;
import com.telvoro.fractioncalculator.dialogs.DialogRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogRateTest {
    @Test
    public void rateOpensTheStorePageAndCloses() {
        MainActivity activity = App.launch().get();
        App.tap(activity, R.id.buttonRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(DialogRate.class, dialog.getClass());
        // The dialog's button is clicked directly, and the started intent is recorded on the
        // activity that owns the dialog.
        dialog.findViewById(R.id.buttonRate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telvoro.fractioncalculator", store.getDataString());
        assertFalse(dialog.isShowing());
    }
}
