/*
 * Tracks one ad's impression for one RequestAdResponse. trackImpression calls the response's
 * impression URL, starts viewability tracking with this loader as the callback, loads the
 * impression through ImpressionWebView on a main-thread coroutine, and records the ad id as seen
 * for its type. The tracker later reports through onResult, which passes the visible and total
 * periods to the response's viewability call. destroy cancels the scope and the web view; a job
 * launched into a cancelled scope is cancelled at once, so later trackImpression calls load
 * nothing there.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.ViewableSource
import com.zalnelia.bluestack.renderer.viewability.ViewabilityCallback
import com.zalnelia.bluestack.renderer.viewability.ViewabilityResult
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AdLoader(
    private val context: Context,
    private val requestAdResponse: RequestAdResponse,
    private val adPreferences: AdPreferences = AdPreferences(context),
    private val impressionWebView: ImpressionWebView = ImpressionWebView(context),
) : ViewabilityCallback {

    /**
     * Dispatchers.Main runs loadImpression on the main thread, and one scope per loader lets
     * destroy cancel every pending job together.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    companion object Factory {
        fun create(context: Context, requestAdResponse: RequestAdResponse): AdLoader {
            return AdLoader(context, requestAdResponse)
        }
    }

    private fun launchImpressionJob() =
        scope.launch {
            impressionWebView.loadImpression(requestAdResponse)
        }

    private fun recordSeenAd(adType: AdType) =
        when (adType) {
            AdType.BANNER -> adPreferences.addSeenBannerAdId(requestAdResponse.adId)
            AdType.INTERSTITIAL -> adPreferences.addSeenInterstitialAdId(requestAdResponse.adId)
            AdType.APP_OPEN -> adPreferences.addSeenAppOpenAdId(requestAdResponse.adId)
            else -> DebugLog.d("AdImpressionHandler", "Unhandled - Received seen notifier call for ad type: $adType")
        }

    /**
     * Nothing guards against repeats, so each call fires the impression URL, starts tracking and
     * stores the id again.
     */
    fun trackImpression(
        adType: AdType,
        impressionEvent: ViewableSource,
    ) {
        requestAdResponse.callAdImpressionUrl()
        impressionEvent.viewabilityTracker.track(requestAdResponse.maxViewabilityTime, this)
        launchImpressionJob()
        recordSeenAd(adType)
    }

    override fun onResult(viewabilityTrackResult: ViewabilityResult) {
        requestAdResponse.callViewabilityUrl(
            viewabilityTrackResult.visiblePeriod,
            viewabilityTrackResult.totalPeriod,
        )
    }

    fun destroy() {
        scope.cancel()
        impressionWebView.destroy()
    }
}
