// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads on the main looper: an empty ad unit id fails, any other loads. Nothing is drawn: show()
 * reports the ad as shown and then dismissed.
 */
public class InterstitialAd {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback mCallback;

    protected InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id"));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = mCallback;
        MAIN.post(() -> {
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
