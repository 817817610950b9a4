/*
 * Presents HTML and MRAID ads: load builds either an HtmlAdView or an MraidAdView inside
 * MainThread.runOnMainThread, giving each a listener that turns its callbacks into AdEvents
 * through sendEvent, so they reach the AdLifeCycleEventListener via the base channel. getView
 * returns whichever view exists, and destroy tears down the views before the base class drops the
 * listener and stops the channel.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.util.MainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class HtmlAdPresenter(
    private val adViewFactory: AdViewFactory = AdViewFactory(),
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : AdPresenter(coroutineScope = coroutineScope),
    ViewabilityListener {
    private var adView: HtmlAdView? = null
    private var mraidView: MraidAdView? = null

    override fun load(
        context: Context,
        adResponse: RequestAdResponse,
    ) {
        // A response that is neither regular HTML nor MRAID matches no branch, so no view is made
        // and getView later returns null.
        when {
            adResponse.isRegularHTMLAd() ->
                MainThread.runOnMainThread(context) {
                    adView = adViewFactory.createAdView(context, adResponse, this, createAdViewListener())
                }
            adResponse.isMraidHTMLAd() ->
                MainThread.runOnMainThread(context) {
                    mraidView =
                        adViewFactory.createMraidView(
                            context,
                            adResponse,
                            this,
                            createMraidListener(),
                            PlacementType.INTERSTITIAL,
                        )
                }
        }
    }

    /**
     * Null until a load block has run, in which case AdPresenter.present adds an empty View
     * instead; if both views were set, the HTML view would be returned.
     */
    override fun getView(context: Context): View? = adView ?: mraidView

    /**
     * The presenter passes itself as the ViewabilityListener to both views but ignores visibility
     * and impression callbacks.
     */
    override fun onViewVisible(view: View) {
    }

    override fun onViewImpression(view: View) {
    }

    private fun createAdViewListener(): HtmlAdView.HtmlAdEventListener =
        object : HtmlAdView.HtmlAdEventListener {
            override fun onAdLoaded() {
                sendEvent(
                    AdReadyToDisplayEvent(),
                )
            }

            // Shown and completed from the HTML view emit no event; only ready, error, and click
            // are forwarded.
            override fun onAdShown() {
            }

            override fun onAdError(error: String) {
                sendEvent(AdErrorEvent(Exception(error)))
            }

            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

            override fun onAdCompleted() {
            }
        }

    /**
     * Forwards loaded, error and click the same way as the HTML listener, wrapping the error text
     * in an Exception.
     */
    private fun createMraidListener(): MraidAdView.MraidListener =
        object : MraidAdView.MraidListener {
            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

            override fun onAdLoaded() {
                sendEvent(AdReadyToDisplayEvent())
            }

            override fun onAdError(s: String) {
                sendEvent(AdErrorEvent(Exception(s)))
            }
        }

    /**
     * Views are destroyed and cleared first; super.destroy then drops the listener and stops event
     * delivery.
     */
    override fun destroy() {
        adView?.destroy()
        adView = null
        mraidView?.destroy()
        mraidView = null
        super.destroy()
    }
}
