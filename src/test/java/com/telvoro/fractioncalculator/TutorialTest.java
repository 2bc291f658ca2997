/*
 * Tests the tutorial dialog. The watch button plays a timed demo of key presses and then prompts,
 * with touches on the calculator window blocked. The show-on-launch box decides whether the next
 * launch opens the dialog. Private fields of DialogTutorial are reached by reflection, so the test
 * can stop its Timer and run each tick itself.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.telvoro.fractioncalculator.activities.MainActivity;
import com.telvoro.fractioncalculator.dialogs.DialogTutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Looks only in the owner's own class, not its superclasses, and makes the private field
     * readable.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static View findPrompt(View view) {
        // Searches depth first and returns the first view whose class name ends in $PromptView, or
        // null when there is none.
        if (view.getClass().getName().endsWith("$PromptView")) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPrompt(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean touchable(MainActivity activity) {
        // The window counts as touchable while FLAG_NOT_TOUCHABLE is clear.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    @Test
    public void watchPlaysTheDemoThenThePromptsWithTouchesBlocked() throws Exception {
        MainActivity activity = App.launch().get();
        App.tap(activity, R.id.buttonHelp);
        DialogTutorial dialog = (DialogTutorial) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonWatch).performClick();
        // The ticks are run here, not by the timer's thread.
        ((Timer) field(dialog, "TutorialTimer")).cancel();
        Tutorial tutorial = (Tutorial) field(dialog, "tutorial");
        assertFalse(touchable(activity));

        // 26 ticks play the demo through to its answer. Each tick is followed by an idle, so the
        // posted work runs before the next tick.
        for (int tick = 0; tick < 26; tick++) {
            tutorial.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The display text is also the assertion message, so a failure shows what the demo
        // reached.
        assertTrue(App.display(activity), App.display(activity).endsWith("=2 8/315"));

        // One more tick brings up the first prompt, and touches stay blocked while it shows.
        tutorial.run();
        shadowOf(Looper.getMainLooper()).idle();
        View prompt = findPrompt(activity.getWindow().getDecorView());
        assertTrue(prompt.createAccessibilityNodeInfo().getText().toString().startsWith("View the solution"));
        assertFalse(touchable(activity));
        // After the main looper's clock is advanced by 40 seconds, touches are allowed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(touchable(activity));
    }

    @Test
    public void showOnLaunchDecidesTheNextLaunch() {
        App.launch();
        DialogTutorial dialog = (DialogTutorial) ShadowDialog.getLatestDialog();
        // The box starts unchecked. Cancelling with it unchecked means the second launch must show
        // no dialog.
        assertFalse(((CheckBox) dialog.findViewById(R.id.showOnLaunch)).isChecked());
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());

        // The number of shown dialogs is compared, because getLatestDialog would still return the
        // first tutorial.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity second = App.launch().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        App.tap(second, R.id.buttonHelp);
        // Clicking the box checks it, so the third launch shows exactly one more dialog, and that
        // dialog is the tutorial.
        ShadowDialog.getLatestDialog().findViewById(R.id.showOnLaunch).performClick();
        shown = ShadowDialog.getShownDialogs().size();
        App.launch();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTutorial);
    }
}
