// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.ad.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The adapters only release a native view; the stand-in never loads one.
 */
public class SASNativeAdView extends FrameLayout {

    public interface NativeAdListener {
    }

    private NativeAdListener mListener;

    public SASNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void onDestroy() {
        mListener = null;
        removeAllViews();
    }
}
