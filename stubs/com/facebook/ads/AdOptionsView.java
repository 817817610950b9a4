// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The ad-choices badge of a native ad; the stand-in draws nothing in it. */
public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase ad, ViewGroup adLayout) {
        super(context);
    }
}
