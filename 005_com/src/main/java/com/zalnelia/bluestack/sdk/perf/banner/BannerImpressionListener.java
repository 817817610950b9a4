/*
 * On a banner impression, fires the response's impression URL, gives the viewability manager the
 * response's maximum viewability time, posts the impression web view load to the main thread, and
 * records the ad id so the next request sends it as the seen banner.
 */
package com.zalnelia.bluestack.sdk.perf.banner;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;

class BannerImpressionListener
        implements AdContainerView.ImpressionListener {
    final AdView adView;

    BannerImpressionListener(AdView paramAdView) {
        adView = paramAdView;
    }

    @Override
    public void onImpression(ImpressionManager manager) {
        adView.mAdResponse.callAdImpressionUrl();
        if (manager != null) {
            manager.setMaxViewabilityTime(adView.mAdResponse.getMaxViewabilityTime());
        }
        adView.mHandler.post(new ImpressionWebViewTask(this));
        new AdPreferences(adView.getContext()).addSeenBannerAdId(adView.mAdResponse.getAdId());
    }
}
