package com.zalnelia.bluestack.interstitial

import androidx.annotation.Keep
import com.zalnelia.bluestack.FullScreenAdListener

@Keep
interface InterstitialAdListener : FullScreenAdListener {

    /**
     * This function will be called when the interstitial ad is loaded
     */
    fun onAdLoaded()

    /**
     * This function will be called when the interstitial ad fails to load
     *
     * @param exception The exception describing the failure.
     */
    fun onAdFailedToLoad(exception: Exception)
}
