package com.zalnelia.bluestack.renderer.adcreative

/**
 * Callbacks of a VastAdView.
 */
interface VastAdViewListener {
    fun onAdShown()

    fun onAdClicked()

    fun onCompanionClicked()

    fun onAdCompleted()

    fun onAdFailed(exception: Exception)
}
