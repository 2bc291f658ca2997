/*
 * Manages a rewarded video ad that grants a period without ads, keeping the period's end time
 * under "Time" in the "Settings" preferences. The constructor uses that stored time to decide
 * whether the user is ad-free now. If not, it starts loading an ad, and a successful load tints
 * and bounces the ad-free button. RewardedVideoShow is the user-facing entry point: it shows the
 * loaded ad or explains why it can't, and a reward writes a new end time. After an ad closes, a
 * fresh RewardedAd is created and loaded so the button can be used again.
 */
package com.telvoro.fractioncalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;

public class Ad {
    private Activity activity;
    private RewardedAd rewardedAd;
    /**
     * True when the stored end time was in the future at construction, or after a reward is
     * earned; nothing here sets it back to false later.
     */
    boolean AdFree;
    /**
     * Set by a failed load so RewardedVideoShow can tell a failure apart from an ad that is still
     * loading.
     */
    boolean RewardedAdFail;
    private SquareButton buttonAdFree;
    private Animation anim;
    private SharedPreferences sharedPref;
    private String colorAccent;
    /**
     * Resolved color int of the accent setting, applied to the ad-free button when an ad finishes
     * loading.
     */
    private int ColorAccent;

    public Ad(Activity activity) {
        this.activity = activity;
        sharedPref = this.activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        RewardedAdFail = false;
        rewardedAd = new RewardedAd(this.activity, activity.getResources().getString(R.string.videoAdId));
        buttonAdFree = activity.findViewById(R.id.buttonAdFree);
        anim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        // The accent must be read before updateColorAccent(), which resolves it into ColorAccent
        // for the load callback.
        colorAccent = sharedPref.getString("ColorAccent", "1");
        updateColorAccent();
        // A missing "Time" reads as 0, so a first run always counts as expired and starts loading
        // an ad.
        if (sharedPref.getLong("Time", 0) < Calendar.getInstance().getTimeInMillis()) {
            loadVideoAd();
            AdFree = false;
        }else{
            // An end time further ahead than one full ad-free period, such as after the device
            // clock was set back, is clamped to now plus that period.
            if (sharedPref.getLong("Time", 0) > Calendar.getInstance().getTimeInMillis() + this.activity.getResources().getInteger(R.integer.TimeAdFree)) {
                SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putLong("Time", Calendar.getInstance().getTimeInMillis() + this.activity.getResources().getInteger(R.integer.TimeAdFree));
                prefEditor.commit();
            }
            AdFree = true;
        }
    }

    private void loadVideoAd() {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // The button is highlighted only while the user is not ad-free, signalling that a
                // reward can be claimed.
                if (!AdFree) {
                    buttonAdFree.setForegroundTintList(ColorStateList.valueOf(ColorAccent));
                    // Amplitude 0.4 and frequency 20 give a fast wobble that dies out quickly,
                    // since e^(-1/0.4) is about 0.08 by the end of the animation.
                    BounceInterpolator interpolator = new BounceInterpolator(0.4, 20);
                    anim.setInterpolator(interpolator);
                    buttonAdFree.startAnimation(anim);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                RewardedAdFail = true;
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    public void RewardedVideoShow() {
        sharedPref = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (AdFree) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.already_adfree), Toast.LENGTH_SHORT).show();
        }else{
            // The stored end time is checked as well as the in-memory flag, so either one being
            // current blocks showing another ad.
            if(sharedPref.getLong("Time", 0) > Calendar.getInstance().getTimeInMillis()){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.already_adfree), Toast.LENGTH_SHORT).show();
            }else {
                // isLoaded is false both while loading and after a failure, and RewardedAdFail
                // decides which message the user sees.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            buttonAdFree.setForegroundTintList(ColorStateList.valueOf(activity.getColor(R.color.GrayColor)));
                            // A shown RewardedAd can't be shown again, so a new instance replaces
                            // it before reloading; the button stays grey until that load tints it
                            // again.
                            rewardedAd = new RewardedAd(activity, activity.getResources().getString(R.string.videoAdId));
                            loadVideoAd();
                        }

                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem reward) {
                            sharedPref = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = sharedPref.edit();
                            // The new end time is now plus TimeAdFree in milliseconds, the same
                            // span the constructor clamps to; commit writes it synchronously.
                            prefEditor.putLong("Time", Calendar.getInstance().getTimeInMillis() + activity.getResources().getInteger(R.integer.TimeAdFree));
                            prefEditor.commit();
                            AdFree = true;
                            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.one_day_adfree), Toast.LENGTH_SHORT).show();
                            buttonAdFree.setForegroundTintList(ColorStateList.valueOf(activity.getColor(R.color.GrayColor)));
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display
                        }
                    };
                    rewardedAd.show(activity, adCallback);
                } else {
                    if (RewardedAdFail) {
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.unable_to_load_ad), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.ad_is_loading), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Maps the stored accent setting "1" to "15" onto the matching color resource, and any other
     * string falls back to color1; colorAccent must be set before calling.
     */
    void updateColorAccent() {
        switch (colorAccent) {
            case "1":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color1);
                break;
            case "2":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color2);
                break;
            case "3":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color3);
                break;
            case "4":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color4);
                break;
            case "5":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color5);
                break;
            case "6":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color6);
                break;
            case "7":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color7);
                break;
            case "8":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color8);
                break;
            case "9":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color9);
                break;
            case "10":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color10);
                break;
            case "11":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color11);
                break;
            case "12":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color12);
                break;
            case "13":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color13);
                break;
            case "14":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color14);
                break;
            case "15":
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color15);
                break;
            default:
                ColorAccent = ContextCompat.getColor(activity.getApplicationContext(), R.color.color1);
                break;
        }
    }
}
