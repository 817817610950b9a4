// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String mPlacementId;
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        setMinimumHeight((int) (adSize.getHeightDp() * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAdClicked(this);
            }
        });
    }

    public AdLoadConfig<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>(mPlacementId);
    }

    public void loadAd(AdLoadConfig<AdListener> config) {
        mListener = config.getListener();
        config.load(this, () -> { });
    }

    public void destroy() {
        mListener = null;
        removeAllViews();
    }
}
