package com.zalnelia.bluestack

import androidx.annotation.Keep

/**
 * Display events shared by the full-screen formats (app-open, interstitial, rewarded).
 */
@Keep
interface FullScreenAdListener {

    /**
     * Called when the ad is shown on screen.
     */
    fun onAdDisplayed()

    /**
     * Called when the ad could not be shown.
     *
     * @param exception The exception describing the failure.
     */
    fun onAdFailedToDisplay(exception: Exception)

    /**
     * Called when the user clicks the ad.
     */
    fun onAdClicked()

    /**
     * Called when the ad is closed.
     */
    fun onAdDismissed()
}
