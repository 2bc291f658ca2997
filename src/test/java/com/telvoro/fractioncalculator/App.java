package com.telvoro.fractioncalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.telvoro.fractioncalculator.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the launch as Android does it, a tap, and what a screen's web view shows.
 */
public final class App {
    private App() {
    }

    /** Resolves the manifest's MAIN/LAUNCHER activity and starts it. */
    public static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Taps each view in turn, as a person does, letting the main thread catch up after each. */
    public static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page last loaded into the web view. */
    public static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
