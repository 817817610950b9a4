// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds a native ad's asset views; once given the ad, a tap on any of them is a click on the ad. */
public class NativeAdView extends FrameLayout {
    private View mMediaView;
    private View mIconView;
    private View mCallToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    public void setIconView(View iconView) {
        mIconView = iconView;
    }

    public void setCallToActionView(View callToActionView) {
        mCallToActionView = callToActionView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        for (View view : new View[]{mMediaView, mIconView, mCallToActionView}) {
            if (view != null) view.setOnClickListener(v -> nativeAd.click());
        }
    }

    /** Unbinds the asset views from the ad. */
    public void destroy() {
        for (View view : new View[]{mMediaView, mIconView, mCallToActionView}) {
            if (view != null) view.setOnClickListener(null);
        }
    }
}
