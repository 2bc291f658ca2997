// Stand-in for Google Mobile Ads, which is not served here: only what Ad calls.
package com.google.android.gms.ads.rewarded;

/**
 * Stand-in: the reward handed to RewardedAdCallback.onUserEarnedReward.
 */
public interface RewardItem {
}
