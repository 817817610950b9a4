/*
 * Presents VAST video ads: load only records the response and starts the ExoPreloader, and the
 * VastAdView is built when getView is called, with a listener that converts its callbacks into
 * AdEvents for the base channel. destroy releases the view and the preloader before the base class
 * stops event delivery.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.media.preload.ExoPreloader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class VastAdPresenter(
    private val adViewFactory: AdViewFactory = AdViewFactory(),
    private val exoplayerPreloader: ExoPreloader,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : AdPresenter(
        coroutineScope,
    ) {
    private var vastView: VastAdView? = null
    private var adResponse: RequestAdResponse? = null

    override fun load(
        context: Context,
        adResponse: RequestAdResponse,
    ) {
        this.adResponse = adResponse
        exoplayerPreloader.startPreload()
        // The VAST view itself is created in getView
    }

    /**
     * Without a prior load, adResponse is null, no view is built and null is returned; each call
     * with a response builds a new VastAdView and overwrites vastView.
     */
    override fun getView(context: Context): View? {
        adResponse?.let {
            vastView =
                adViewFactory.createVastView(
                    context,
                    it,
                    createVastListener(),
                )
        }
        return vastView
    }

    private fun createVastListener(): VastAdView.VastAdEventListener =
        object : VastAdView.VastAdEventListener {
            override fun onAdError(exception: Exception) {
                sendEvent(AdErrorEvent(exceptionReceived = exception))
            }

            override fun onAdCompleted() {
                sendEvent(
                    AdCompletedEvent(),
                )
            }

            override fun onAdClicked() {
                sendEvent(AdClickEvent())
            }

            // Shown is always followed by the close button countdown event; with a delay of 5000
            // the second event carries countDownDurationInMillis 5000, and with no stored response
            // it falls back to 0.
            override fun onAdShown() {
                sendEvent(AdShownEvent())
                val closeAppearanceDelay = adResponse?.getCloseAppearanceDelay() ?: 0
                sendEvent(
                    AdShowCloseButtonCountDownEvent(
                        countDownDurationInMillis = closeAppearanceDelay,
                    ),
                )
            }

            // Loaded sends no event from this listener.
            override fun onAdLoaded() {
            }
        }

    override fun destroy() {
        vastView?.destroy()
        vastView = null
        exoplayerPreloader.release()
        super.destroy()
    }
}
