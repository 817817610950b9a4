// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
