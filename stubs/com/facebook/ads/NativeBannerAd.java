// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View clickView, ImageView iconView) {
        registerClicks(clickView, iconView);
    }
}
