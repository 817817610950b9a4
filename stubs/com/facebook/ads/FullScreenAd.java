// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * What the interstitial and the rewarded video share: a load through AdLoadConfig, and a show of the
 * loaded ad once on an AdScreen, whose dismissal and display each format reports to its listener.
 */
abstract class FullScreenAd<L extends AdListener> implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mPlacementId;
    private L mListener;
    private boolean mLoaded;

    FullScreenAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    abstract void onDismissed(L listener);

    abstract void onDisplayed(L listener);

    public AdLoadConfig<L> buildLoadAdConfig() {
        return new AdLoadConfig<>(mPlacementId);
    }

    public void loadAd(AdLoadConfig<L> config) {
        mListener = config.getListener();
        mLoaded = false;
        config.load(this, () -> mLoaded = true);
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        L listener = mListener;
        if (!mLoaded || !AdScreen.show(mContext,
                () -> { if (listener != null) listener.onAdClicked(this); },
                () -> { if (listener != null) onDismissed(listener); })) {
            mHandler.post(() -> { if (listener != null) listener.onError(this, new AdError("No ad ready to show")); });
            return false;
        }
        mLoaded = false;
        mHandler.post(() -> { if (listener != null) onDisplayed(listener); });
        return true;
    }
}
