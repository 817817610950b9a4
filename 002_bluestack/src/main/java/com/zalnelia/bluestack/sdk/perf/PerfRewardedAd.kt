/*
 * Adapts a delegate-driven rewarded ad to the MediationRewardedAd contract and listens for its
 * creative events. show() checks the delegate for expiry and readiness, stores the context and
 * lets the delegate display the ad. Creative events then come back through onAdCreativeEvent,
 * where they become listener callbacks, impression tracking, click handling and reward delivery.
 * Every event is ignored unless both the response and the context from show() are still set, so
 * destroy() silences any later events. On completion, the reward is built from the response's
 * video settings when possible.
 */
package com.zalnelia.bluestack.sdk.perf

import android.content.Context
import com.zalnelia.bluestack.error.AdExpiredError
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdListener
import com.zalnelia.bluestack.mediation.Reward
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

class PerfRewardedAd(
    private var adResponse: RequestAdResponse?,
    private var adDelegate: PerfAdDelegate?
) : MediationRewardedAd, AdSessionEventListener {

    companion object {
        private const val TAG = "PerfMediationRewardedAd"
    }

    private var adListener: MediationRewardedAdListener? = null
    private var context: Context? = null
    /**
     * Holds the impression handler made on the first impression event so it stays referenced after
     * the callback returns.
     */
    private var adRenderer: AdImpressionHandler? = null

    /**
     * The cast is valid because this is only called from the AdImpressionEvent branch. Tracking is
     * tagged with the rewarded format.
     */
    private fun attachRenderer(
        context: Context,
        response: RequestAdResponse,
        adCreativeEvent: AdCreativeEvent
    ) {
        adRenderer = AdImpressionHandler.create(context, response)
        adRenderer?.trackImpression(AdFormat.REWARDED, adCreativeEvent as AdImpressionEvent)
    }

    /**
     * When the delegate is null, neither check matches and the show call below is skipped by the
     * safe call, so no failure is reported.
     */
    override fun show(context: Context) {

        // Expiry wins over readiness. An expired ad is reported with AdExpiredError and is never
        // shown.
        if (adDelegate?.isExpired() == true) {
            val errorMessage = "The Rewarded ad has expired"
            DebugLog.d(TAG, errorMessage)
            adListener?.onAdFailedToDisplay(AdExpiredError(errorMessage))
            return
        }

        if (adDelegate?.isReady() == false) {
            adListener?.onAdFailedToDisplay(Exception("Rewarded ad isn't ready"))
            return
        }

        // The context is stored before showing because onAdCreativeEvent needs it for click
        // handling and UI-thread work.
        this.context = context
        adDelegate?.show(context)
    }

    /**
     * Once adResponse and context are cleared, onAdCreativeEvent returns at its first lines for
     * any event that still arrives.
     */
    override fun destroy() {
        adListener = null
        adDelegate?.destroy()
        adDelegate = null
        context = null
        adResponse = null
    }

    override fun setMediationRewardedAdListener(mediationRewardedAdListener: MediationRewardedAdListener) {
        adListener = mediationRewardedAdListener
    }

    override fun onAdCreativeEvent(adCreativeEvent: AdCreativeEvent) {
        // Both values are captured locally so the branches below use non-null copies, even if
        // destroy() runs meanwhile.
        val response = adResponse ?: return
        val context = context ?: return

        when (adCreativeEvent) {
            is AdDisplayedEvent -> {
                adListener?.onAdDisplayed()
            }
            is AdPreloadFailedEvent -> {
                DebugLog.e(
                    TAG,
                    "Failed to preload adResponse: $response"
                )
            }
            is AdImpressionEvent -> {
                // The impression handler is created on the UI thread of the context stored by
                // show().
                ThreadUtil.runOnUiThread(context) {
                    attachRenderer(context, response, adCreativeEvent)
                }
            }
            is AdClickEvent -> {
                // The click URL is opened through a handler built from the response's macros and
                // click type, then trackers fire, then the listener is told.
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
                // The reward takes the type and amount from the response's video settings. A
                // missing link anywhere in that chain yields null.
                val advertiseRewardType = response.videoSettings?.advertiseReward?.type
                // A conversion that throws is logged and treated as no amount, so completion still
                // grants a reward.
                val advertiseRewardAmount: Double? = try {
                    response.videoSettings?.advertiseReward?.amount?.toDouble()
                } catch (e: Exception) {
                    DebugLog.d(
                        TAG,
                        "Unable to convert advertise reward amount: ${e.message}"
                    )
                    null
                }
                // Both parts must be present for a typed reward. For example, an amount that
                // converts to 5.0 with a type gives Reward(5.0, type). A missing type or a failed
                // conversion falls back to the no-argument callback.
                if (advertiseRewardType != null && advertiseRewardAmount != null) {
                    val reward = Reward(advertiseRewardAmount, advertiseRewardType)
                    adListener?.onRewardEarned(reward)
                } else {
                    adListener?.onRewardEarned();
                }
            }
            is AdLoadedEvent -> {
                DebugLog.d(
                    TAG, "Ad ready to display"
                )
            }
        }
    }
}
