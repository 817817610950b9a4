// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad read from the ad unit id it was loaded for: the headline is the id's path, the other assets
 * are the id's query parameters ("body", "call_to_action", "advertiser", "price", "star_rating", "icon",
 * "image"); an asset it doesn't hold is null. A click on a view bound to it goes to the loader's AdListener.
 */
public class NativeAd {
    private final Uri mAdUnit;
    private AdListener mAdListener;

    public NativeAd(String adUnitId, AdListener adListener) {
        mAdUnit = Uri.parse(adUnitId);
        mAdListener = adListener;
    }

    public String getHeadline() {
        return mAdUnit.getPath();
    }

    public String getBody() {
        return mAdUnit.getQueryParameter("body");
    }

    public String getCallToAction() {
        return mAdUnit.getQueryParameter("call_to_action");
    }

    public String getAdvertiser() {
        return mAdUnit.getQueryParameter("advertiser");
    }

    public String getPrice() {
        return mAdUnit.getQueryParameter("price");
    }

    public Double getStarRating() {
        String starRating = mAdUnit.getQueryParameter("star_rating");
        return starRating == null ? null : Double.valueOf(starRating);
    }

    public Image getIcon() {
        String icon = mAdUnit.getQueryParameter("icon");
        return icon == null ? null : new Image(Uri.parse(icon));
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        for (String image : mAdUnit.getQueryParameters("image")) {
            images.add(new Image(Uri.parse(image)));
        }
        return images;
    }

    /** After this, a click on a bound view reaches no listener. */
    public void destroy() {
        mAdListener = null;
    }

    void click() {
        if (mAdListener != null) mAdListener.onAdClicked();
    }

    public static class Image {
        private final Uri mUri;

        Image(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
