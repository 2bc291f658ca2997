package com.telvoro.fractioncalculator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvoro.fractioncalculator.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as Android does and prints what the screen shows. Not part of the
 * test suite; run it with: mvn -B -ntp test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        MainActivity activity = App.launch().get();
        System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        StringBuilder keys = new StringBuilder();
        collectKeys(activity.getWindow().getDecorView(), keys);
        System.out.println("Keys:" + keys);
        System.out.println("Display: " + App.page(activity.findViewById(R.id.webview)));
    }

    private static void collectKeys(View view, StringBuilder keys) {
        if (view instanceof Button) keys.append(" [").append(((Button) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectKeys(((ViewGroup) view).getChildAt(i), keys);
        }
    }
}
