package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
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

import java.lang.reflect.Method;

/**
 * What the tests share: the launch as Android does it, taps on the keys, and what a web view shows.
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

    /** Starts the activity that from started last, as Android does, and checks its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps each view in turn, as a person does, letting the main thread catch up after each. */
    public static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Taps the calculator's keys: w, n, d the parts, digits, + - * / ( ) = . as printed, ~ the
     * sign, < delete, c clear.
     */
    public static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) tap(activity, key(key));
    }

    private static int key(char key) {
        switch (key) {
            case 'w': return R.id.whole;
            case 'n': return R.id.numerator;
            case 'd': return R.id.denominator;
            case '+': return R.id.buttonPlus;
            case '-': return R.id.buttonMinus;
            case '*': return R.id.buttonMult;
            case '/': return R.id.buttonDiv;
            case '(': return R.id.buttonOpenBr;
            case ')': return R.id.buttonCloseBr;
            case '=': return R.id.buttonEq;
            case '.': return R.id.buttonPoint;
            case '~': return R.id.buttonPlusMinus;
            case '<': return R.id.buttonDel;
            case 'c': return R.id.buttonc;
            default: return new int[]{R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                    R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9}[key - '0'];
        }
    }

    /** Calls the "frac" bridge as the page's script does when fraction n is tapped. */
    public static void tapFraction(Activity activity, int n) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("frac");
        Method performClick = bridge.getClass().getMethod("performClick", String.class);
        performClick.setAccessible(true);
        performClick.invoke(bridge, Integer.toString(n));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page last loaded into the web view. */
    public static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The calculator's display as text, such as "1 2/3+3/4=2 5/12". */
    public static String display(Activity activity) {
        return text(page(activity.findViewById(R.id.webview)));
    }

    /** A page's body as text: a fraction as "whole numerator/denominator", entities as printed. */
    public static String text(String page) {
        String body = page.substring(page.indexOf("<body>")).replaceAll("<script>.*?</script>", "")
                .replace("<sup>&#8203;</sup><span></span><sub></sub>", "")
                .replace("<sup>", " ").replaceAll("</sup>(<span></span>)?<sub>", "/").replaceAll("<[^>]*>", "");
        String[][] entities = {{"&#43;", "+"}, {"&#8722;", "-"}, {"&#215;", "*"}, {"&#247;", "/"}, {"&#40;", "("},
                {"&#41;", ")"}, {"&#61;", "="}, {"&#8203;", ""}, {"&#8201;", ""}};
        for (String[] entity : entities) body = body.replace(entity[0], entity[1]);
        return body.replaceAll("(?<![0-9]) ", "");
    }
}
