/*
 * Passes display callbacks from the mediation ad to the owning AppOpenAd's publisher listener and
 * updates that ad's state along the way. AppOpenAd attaches this listener in onLoad, so it writes
 * straight into that ad's fields. Failure and dismissal both destroy and clear the mediation ad
 * before the publisher is told.
 */
package com.zalnelia.bluestack.appopen

import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.mediation.AdEventListener
import com.zalnelia.bluestack.util.DebugLog

internal class AppOpenAdDisplayListener(
    private val appOpenAd: AppOpenAd
) : AdEventListener {
    override fun onAdDisplayed() {
        DebugLog.d("AppOpenAd", "App-open ad displayed for placement: ${appOpenAd.placementId}")
        appOpenAd.appOpenAdListener?.onAdDisplayed()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        DebugLog.d("AppOpenAd", "App-open ad failed to display for placement: ${appOpenAd.placementId}, error: ${exception.message}")
        // NONE, not LOADED, because the mediation ad is destroyed below; a later load() starts a
        // new request.
        appOpenAd.adState = AdState.NONE
        appOpenAd.mediationAppOpenAd?.destroy()
        appOpenAd.mediationAppOpenAd = null
        appOpenAd.appOpenAdListener?.onAdFailedToDisplay(exception)
    }

    override fun onAdClicked() {
        DebugLog.d("AppOpenAd", "App-open ad clicked for placement: ${appOpenAd.placementId}")
        appOpenAd.appOpenAdListener?.onAdClicked()
    }

    override fun onAdDismissed() {
        DebugLog.d("AppOpenAd", "App-open ad dismissed for placement: ${appOpenAd.placementId}")
        // CLOSED passes both early checks in load(), so a later load() starts a new request, while
        // isReady() returns false.
        appOpenAd.adState = AdState.CLOSED
        appOpenAd.mediationAppOpenAd?.destroy()
        appOpenAd.mediationAppOpenAd = null
        appOpenAd.appOpenAdListener?.onAdDismissed()
    }
}
