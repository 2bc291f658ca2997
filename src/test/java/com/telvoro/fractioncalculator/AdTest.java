/*
 * Tests the ad-free key. Watching an ad stores the end of the ad-free span as the "Time" setting
 * in epoch milliseconds, one day ahead, and toasts report each outcome. A launch that finds a
 * later stored end cuts it back to one day. Each test launches MainActivity through App and reads
 * the shared "Settings" preferences directly.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.telvoro.fractioncalculator.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Ad serving is switched off after every test, so a test that needs a loaded ad must switch it
     * on before it launches the activity.
     */
    @After
    public void noAds() {
        RewardedAd.serveAds(false);
    }

    @Test
    public void watchedVideoGivesADayWithoutAds() {
        RewardedAd.serveAds(true);
        MainActivity activity = App.launch().get();
        long before = System.currentTimeMillis();
        App.tap(activity, R.id.buttonAdFree);
        long time = settings().getLong("Time", 0);
        // The stored end is bounded by the clock read before the tap and the clock read after it,
        // each plus DAY, because the exact moment of the tap is not known.
        assertTrue(time >= before + DAY && time <= System.currentTimeMillis() + DAY);
        assertEquals("No ads for one day!", ShadowToast.getTextOfLatestToast());
        // Once the span is active, the key's foreground tint changes to a fixed colour.
        assertEquals(0xFFB2B2B2, activity.findViewById(R.id.buttonAdFree).getForegroundTintList().getDefaultColor());

        App.tap(activity, R.id.buttonAdFree);
        assertEquals("You are already ad-free", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAdTheKeySaysWhy() {
        MainActivity activity = App.launch().get();
        App.tap(activity, R.id.buttonAdFree);
        assertEquals("Unable to load the ad", ShadowToast.getTextOfLatestToast());

        // A load that has not answered yet.
        new Ad(activity).RewardedVideoShow();
        assertEquals("The ad is still loading, try again in a moment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredFutureTimeIsAdFreeAndClampedToOneSpan() {
        long now = System.currentTimeMillis();
        // commit writes synchronously, unlike apply, so the ten-day value is stored before the
        // launch reads it.
        settings().edit().putLong("Time", now + 10 * DAY).commit();
        MainActivity activity = App.launch().get();
        long time = settings().getLong("Time", 0);
        // The ten-day end has been cut back to at most one day after the launch.
        assertTrue(time >= now + DAY && time <= System.currentTimeMillis() + DAY);
        App.tap(activity, R.id.buttonAdFree);
        assertEquals("You are already ad-free", ShadowToast.getTextOfLatestToast());
    }
}
