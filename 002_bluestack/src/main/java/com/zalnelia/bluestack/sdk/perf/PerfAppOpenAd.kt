/*
 * Adapts a delegate-driven app open ad to the MediationAppOpenAd contract and listens for its
 * creative events. The mediation layer sets a listener and calls show(). That call checks the
 * delegate and then hands display to it. Events coming back through onAdCreativeEvent become
 * listener callbacks, impression tracking and click handling. Those events depend on the context
 * stored by show() and on the response kept from construction, so events that arrive before show()
 * or after destroy() are ignored. destroy() clears all shared references and destroys the
 * delegate.
 */
package com.zalnelia.bluestack.sdk.perf

import android.content.Context
import com.zalnelia.bluestack.error.AdExpiredError
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdListener
import com.zalnelia.bluestack.renderer.AdClickEvent
import com.zalnelia.bluestack.renderer.AdCompletedEvent
import com.zalnelia.bluestack.renderer.AdCreativeEvent
import com.zalnelia.bluestack.renderer.AdDisplayedEvent
import com.zalnelia.bluestack.renderer.AdErrorEvent
import com.zalnelia.bluestack.renderer.AdImpressionEvent
import com.zalnelia.bluestack.renderer.AdLoadedEvent
import com.zalnelia.bluestack.renderer.AdPreloadFailedEvent
import com.zalnelia.bluestack.renderer.AdSessionEventListener
import com.zalnelia.bluestack.renderer.AdStoppedEvent
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.AdFormat
import com.zalnelia.bluestack.sdk.perf.util.AdImpressionHandler
import com.zalnelia.bluestack.sdk.perf.util.ClickHandlerFactory
import com.zalnelia.bluestack.sdk.perf.util.MacroContentProcessor
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.ThreadUtil

class PerfAppOpenAd(
    private var adResponse: RequestAdResponse?,
    private var adDelegate: PerfAdDelegate?
) : MediationAppOpenAd, AdSessionEventListener {

    private val TAG = "PerfMediationAppOpenAd"

    private var adListener: MediationAppOpenAdListener? = null
    private var adRenderer: AdImpressionHandler? = null
    private var context: Context? = null

    /**
     * The cast is valid because the only caller is the AdImpressionEvent branch. The handler is
     * kept in a field so it outlives this call.
     */
    private fun attachRenderer(
        context: Context,
        response: RequestAdResponse,
        adCreativeEvent: AdCreativeEvent
    ) {
        adRenderer = AdImpressionHandler.create(context, response)
        adRenderer?.trackImpression(AdFormat.APP_OPEN, adCreativeEvent as AdImpressionEvent)
    }

    /**
     * A null delegate passes both checks below, since neither comparison is then true, and the
     * final delegate call does nothing.
     */
    override fun show(context: Context) {
        // Expiry is checked before readiness, so an expired ad reports AdExpiredError even if it
        // is also not ready.
        if (adDelegate?.isExpired() == true) {
            adListener?.onAdFailedToDisplay(AdExpiredError("App open ad gets expired"))
            return
        }

        if (adDelegate?.isReady() == false) {
            adListener?.onAdFailedToDisplay(Exception("App open ad isn't ready"))
            return
        }

        // The context must be stored before the delegate shows the ad, because onAdCreativeEvent
        // drops every event while context is null.
        this.context = context
        adDelegate?.show(context)

    }

    /**
     * After this call, adResponse and context are null, so any later creative event returns early
     * without reaching the listener.
     */
    override fun destroy() {
        DebugLog.d("PerfMediationAppOpenAd", "mediationAppOpenAdConfiguration is null")
        context = null
        adDelegate?.destroy()
        adDelegate = null
        adListener = null
        adResponse = null
    }

    override fun setMediationAppOpenAdListener(mediationAppOpenAdListener: MediationAppOpenAdListener) {
        adListener = mediationAppOpenAdListener
    }

    /**
     * This is the callback for the delegate's creative events. It maps each event type to listener
     * calls, tracking or logging.
     */
    override fun onAdCreativeEvent(adCreativeEvent: AdCreativeEvent) {
        val response = adResponse ?: return
        val context = context ?: return

        // For this format, AdLoadedEvent is what reports display to the listener, and
        // AdDisplayedEvent is only logged.
        when (adCreativeEvent) {
            is AdLoadedEvent -> {
                adListener?.onAdDisplayed()
            }
            is AdPreloadFailedEvent -> {
                DebugLog.e(
                    TAG,
                    "Failed to preload adResponse: $response"
                )
            }
            is AdImpressionEvent -> {
                // Impression tracking is created and started on the UI thread of the stored
                // context.
                ThreadUtil.runOnUiThread(context) {
                    attachRenderer(context, response, adCreativeEvent)
                }
            }
            is AdClickEvent -> {
                // The click is handled in this order: the click URL is opened through a handler
                // built from the response's macro processor using the response's click type, then
                // click trackers fire, then the listener is told.
                ClickHandlerFactory.instance
                    .create(MacroContentProcessor(response))
                    .handle(context, adCreativeEvent.url, response.clicktype)
                response.callClickTrackers()
                adListener?.onAdClicked()
            }
            is AdStoppedEvent -> {
                adListener?.onAdDismissed();
            }
            is AdErrorEvent -> {
                DebugLog.e(
                    TAG,
                    "Failed to show error: " + adCreativeEvent.error
                )
                adListener?.onAdFailedToDisplay(adCreativeEvent.error)
            }
            is AdCompletedEvent -> {
                DebugLog.i(TAG, "Ad completed")
            }
            is AdDisplayedEvent -> {
                DebugLog.i(TAG, "Ad Displayed")
            }
        }
    }
}
