// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public AdLoadConfig<InterstitialAdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>(mPlacementId);
    }

    public void loadAd(AdLoadConfig<InterstitialAdListener> config) {
        mListener = config.getListener();
        mLoaded = false;
        config.load(this, () -> mLoaded = true);
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** A loaded ad is shown once; dismissing it calls onInterstitialDismissed. */
    public boolean show() {
        InterstitialAdListener listener = mListener;
        if (!mLoaded || !AdScreen.show(mContext,
                () -> { if (listener != null) listener.onAdClicked(this); },
                () -> { if (listener != null) listener.onInterstitialDismissed(this); })) {
            mHandler.post(() -> { if (listener != null) listener.onError(this, new AdError("No ad ready to show")); });
            return false;
        }
        mLoaded = false;
        mHandler.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            }
        });
        return true;
    }
}
