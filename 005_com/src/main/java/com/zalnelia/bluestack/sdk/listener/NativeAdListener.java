package com.zalnelia.bluestack.sdk.listener;

import com.zalnelia.bluestack.sdk.perf.nativead.NativeAd;

/**********************************************************************************************************************
 * <p>
 * The listener interface for receiving Native Ad events.
 * The class that is interested in processing a Native Ad
 * events implements this interface.
 **********************************************************************************************************************/
public interface NativeAdListener {

    /**
     * Notifies that Native Ad has been loaded successfully.
     *
     * @param nativeAd NativeAd Object
     */
    void onAdLoaded(NativeAd nativeAd);

    /**
     * Notifies that there has been an error loading the Native Ad.
     *
     * @param nativeAd     NativeAd Object
     * @param adLoadError the exception due to which the load error occurred
     */
    void onError(NativeAd nativeAd, Exception adLoadError);

    /**
     * Notifies whenever Native Ad has been clicked.
     *
     * @param nativeAd NativeAd Object
     */
    void onAdClicked(NativeAd nativeAd);
}
