// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of NativeAd and NativeBannerAd. The stand-in reads the ad's texts from the bid
 * payload when it is a JSON object ("advertiser_name", "social_context", "body",
 * "call_to_action"); a text it doesn't hold is null.
 */
public abstract class NativeAdBase implements Ad {

    private final String mPlacementId;
    private NativeAdListener mListener;
    private JSONObject mAssets = new JSONObject();

    NativeAdBase(String placementId) {
        mPlacementId = placementId;
    }

    public AdLoadConfig<NativeAdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>(mPlacementId);
    }

    public void loadAd(AdLoadConfig<NativeAdListener> config) {
        mListener = config.getListener();
        config.load(this, () -> {
            try {
                mAssets = new JSONObject(config.getBid());
            } catch (JSONException e) {
                mAssets = new JSONObject();
            }
        });
    }

    public String getAdvertiserName() {
        return mAssets.optString("advertiser_name", null);
    }

    public String getAdSocialContext() {
        return mAssets.optString("social_context", null);
    }

    public String getAdBodyText() {
        return mAssets.optString("body", null);
    }

    public String getAdCallToAction() {
        return mAssets.optString("call_to_action", null);
    }

    /** A tap on any of the views is a click on this ad. */
    void registerClicks(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onAdClicked(this);
                    }
                });
            }
        }
    }
}
