// Stand-in for Google Mobile Ads, which is not served here: only what Ad calls. No ad network
// is reachable, so a load fails unless a test has called serveAds(true); a loaded ad "plays" at
// once: it opens, gives its reward and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** The "no fill" error code of a failed load. */
    static final int ERROR_CODE_NO_FILL = 3;
    private static boolean served = false;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * Only a test calls this: whether the next loads find an ad.
     */
    public static void serveAds(boolean serve) {
        served = serve;
    }

    /**
     * Reports the result on the main thread, as the real service does.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = served;
                if (loaded) callback.onRewardedAdLoaded();
                else callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        // Ad shows only a loaded ad, and an ad is shown once.
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
