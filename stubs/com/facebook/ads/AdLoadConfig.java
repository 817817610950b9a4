// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What buildLoadAdConfig() returns: the listener and the bid payload for one load.
 */
public class AdLoadConfig<L extends AdListener> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private L mListener;
    private String mBid;

    AdLoadConfig(String placementId) {
        mPlacementId = placementId;
    }

    public AdLoadConfig<L> withAdListener(L listener) {
        mListener = listener;
        return this;
    }

    public AdLoadConfig<L> withBid(String bid) {
        mBid = bid;
        return this;
    }

    public AdLoadConfig<L> build() {
        return this;
    }

    L getListener() {
        return mListener;
    }

    String getBid() {
        return mBid;
    }

    /**
     * On the main looper: onError when the placement id or the bid is empty, otherwise onLoaded
     * runs and then the listener's onAdLoaded.
     */
    void load(Ad ad, Runnable onLoaded) {
        mHandler.post(() -> {
            if (mPlacementId == null || mPlacementId.isEmpty() || mBid == null || mBid.isEmpty()) {
                if (mListener != null) {
                    mListener.onError(ad, new AdError("No fill: a placement id and a bid are required"));
                }
                return;
            }
            onLoaded.run();
            if (mListener != null) {
                mListener.onAdLoaded(ad);
            }
        });
    }
}
