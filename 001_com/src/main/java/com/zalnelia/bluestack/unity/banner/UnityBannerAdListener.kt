package com.zalnelia.bluestack.unity.banner

import com.zalnelia.bluestack.unity.UnityBlueStackError

/**
 * Unity-side banner callbacks. onBannerDidLoad, onBannerDisplay and onBannerHide arrive on the UI
 * thread; the others arrive on the SDK's callback thread. None are delivered after destroy().
 */
interface UnityBannerAdListener {
    /**
     * Ad has been loaded successfully and banner is ready to be displayed.
     */
    fun onBannerDidLoad();

    /**
     * Ad was not able to load for some reason.
     *
     * @param errorCode - the reason for the load failure.
     */
    fun onBannerDidFailed(errorCode : UnityBlueStackError);

    /**
     *  When click interaction happened with the ad - useful to trigger some click associated operation.
     */
    fun onAdClicked();

    /**
     * The ad has refreshed successfully.
     */
    fun onBannerDidRefresh();

    /**
     * There was an issue with refreshing the ad.
     *
     * @param errorCode - the reason for the refresh failure.
     */
    fun onBannerDidFailToRefresh(errorCode : UnityBlueStackError);

    /**
     * Invoked when the banner ad has been hidden from the screen.
     */
    fun onBannerHide();

    /**
     * This callback method is invoked after showing the surface of the advertisement.
     */
    fun onBannerDisplay();
}
