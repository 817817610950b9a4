package com.zalnelia.bluestack.appopen

import androidx.annotation.Keep
import com.zalnelia.bluestack.FullScreenAdListener

@Keep
interface AppOpenAdListener : FullScreenAdListener {

    /**
     * This function will be called when the appOpenAd is loaded
     */
    fun onAdLoaded()

    /**
     * This function will be called when the appOpenAd fails to load
     *
     * @param exception The exception describing the failure.
     */
    fun onAdFailedToLoad(exception: Exception)
}
