package com.zalnelia.bluestack.renderer.adcreative

/**
 * Callbacks of an [HtmlAdView].
 */
interface HtmlAdViewListener {
    fun onAdLoaded()

    fun onAdError(exception: Exception)

    fun onAdClicked(url: String?)
}
