package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import android.webkit.WebView
import com.zalnelia.bluestack.renderer.AdImpressionEvent
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTrackListener
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTrackResult
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Handles tracking of ad impressions
 */
class AdImpressionHandler(
    private val context: Context,
    private val adResponse: RequestAdResponse,
    private val adPreferences: AdPreferences = AdPreferences(context),
    private val impressionWebView: ImpressionWebView = ImpressionWebView(context)
)  : ViewabilityTrackListener {

    /**
     * The Main dispatcher is used because the impression load drives a WebView, which has to be
     * used on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Tracks an ad impression and handles all related tracking activities
     */
    fun trackImpression(adType: AdType, impressionEvent: AdImpressionEvent) {
        // Record impression
        adResponse.callAdImpressionUrl()

        // Results come back through onViewabilityTracked. The tracking is bounded by the
        // response's maxViewabilityTime.
        impressionEvent.viewabilityTracker.startTracking(adResponse.maxViewabilityTime, this)

        // Launching on Dispatchers.Main is dispatched, so notifySeen below runs before the
        // impression load starts, even when this is called on the main thread.
        launchSeenNotifier()

        // Mark ad as seen
        notifySeen(adType)
    }

    override fun onViewabilityTracked(viewabilityTrackResult: ViewabilityTrackResult) {
        adResponse.callViewabilityUrl(
            viewabilityTrackResult.secondsInView,
            viewabilityTrackResult.maxViewabilityTime
        )
    }

    /**
     * Cleans up resources used by the handler
     */
    fun destroy() {
        // Cancelling first stops a pending impression load from running against the WebView being
        // destroyed.
        scope.cancel()
        (impressionWebView as WebView).destroy()
    }

    /**
     * Loads the impression into the impression web view on the main dispatcher
     */
    private fun launchSeenNotifier(): Job {
        return scope.launch {
            impressionWebView.loadImpression(adResponse)
        }
    }

    /**
     * Notifies ad preferences that this ad has been seen
     */
    private fun notifySeen(adType: AdType) {
        // Only these four types are recorded as seen. Any other type is just logged and leaves
        // preferences unchanged.
        when (adType) {
            AdType.BANNER -> adPreferences.addSeenBannerAdId(adResponse.adId)
            AdType.INTERSTITIAL -> adPreferences.addSeenInterstitialAdId(adResponse.adId)
            AdType.APP_OPEN -> adPreferences.addSeenAppOpenAdId(adResponse.adId)
            AdType.REWARDED -> adPreferences.addSeenRewardedVideoAdId(adResponse.adId)

            else -> DebugLog.d(
                "AdImpressionHandler",
                "Unhandled - Received seen notifier call for ad type: $adType"
            )
        }
    }

    companion object {
        /**
         * Creates a new instance of AdImpressionHandler
         */
        fun create(context: Context, adResponse: RequestAdResponse): AdImpressionHandler {
            // Default AdPreferences and ImpressionWebView are built from the same context.
            return AdImpressionHandler(context, adResponse)
        }
    }
}
