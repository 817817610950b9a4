// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;

/** A loaded ad is shown once; dismissing it calls onInterstitialDismissed. */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void onDismissed(InterstitialAdListener listener) {
        listener.onInterstitialDismissed(this);
    }

    @Override
    void onDisplayed(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }
}
