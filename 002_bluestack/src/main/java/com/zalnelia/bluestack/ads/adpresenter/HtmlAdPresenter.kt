/*
 * Presents HTML ads in one of two forms, chosen by the response: a regular HTML view or an MRAID
 * view, both built through AdViewFactory. load creates the view on the UI thread, so the view only
 * exists after that task runs. Listener objects translate each view's callbacks into presenter
 * events sent with sendEvent, such as ready, click, close and error. getView returns whichever
 * view exists, and destroy tears both down before the base class cleans up.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.sdk.perf.mraid.MraidView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Both dependencies can be supplied by the caller; by default the base presenter receives a
 * coroutine scope on Dispatchers.IO.
 */
internal class HtmlAdPresenter(
    private val adViewFactory: AdViewFactory = AdViewFactory(),
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : AdPresenter(coroutineScope), ViewabilityListener, MraidView.StateListener {

    /**
     * Only the regular HTML branch of load sets this view; it stays null until the UI-thread task
     * runs, and again after destroy.
     */
    private var adView: HtmlAdView? = null

    private var mraidAd: MraidView? = null

    private fun createAdViewListener(): HtmlAdView.Listener {
        return object : HtmlAdView.Listener {
            override fun onContentSizeChanged() {
                // Nothing to do for content size changes
            }

            /**
             * The error string is wrapped in an Exception so that AdErrorEvent carries a
             * throwable.
             */
            override fun onAdError(error: String) {
                sendEvent(
                    AdErrorEvent(Exception(error))
                )
            }

            override fun onAdReady() {
                sendEvent(AdReadyToDisplayEvent())

            }

            override fun onAdClicked() {
                sendEvent(AdClickEvent())

            }

            override fun onAdShown() {
                //Currently not using this listener for this callback
            }
        }
    }

    private fun createMraidListener(): MraidView.Listener {
        return object : MraidView.Listener {
            override fun onClose() {
                sendEvent(
                    AdCloseEvent()
                )
            }

            override fun onReady() {
                sendEvent(AdReadyToDisplayEvent())
            }

            override fun onClick() {
                sendEvent(
                    AdClickEvent()
                )
            }

            /**
             * onOpen and onExpand are both reported as AdClickEvent, the same event that onClick
             * sends.
             */
            override fun onOpen() {
                sendEvent(
                    AdClickEvent()
                )
            }

            override fun onExpand() {
                sendEvent(
                    AdClickEvent()
                )
            }
            /**
             * The MRAID error can be null, in which case the exception has a null message.
             */
            override fun onError(error: String?) {
                sendEvent(
                    AdErrorEvent(Exception(error))
                )
            }

        }
    }

    private fun loadAdView(context: Context, response: RequestAdResponse) {
        // Logic to load an HTML ad view
        adView = adViewFactory.createHtmlAdView(
            context,
            response,
            this,
            createAdViewListener())

    }

    /**
     * The presenter is passed in two argument positions, since it implements both
     * ViewabilityListener and MraidView.StateListener. The placement type is always INTERSTITIAL.
     */
    private fun loadMraidAd(context: Context, response: RequestAdResponse) {
        // Logic to load an MRAID ad
        mraidAd = adViewFactory.createMraidView(
            context,
            response,
            this,
            createMraidListener(),
            this,
            PlacementType.INTERSTITIAL
        )
    }

    /**
     * Regular HTML is checked first. A response that is neither regular HTML nor MRAID creates no
     * view, and getView then keeps returning null.
     */
    override fun load(context: Context, adResponse: RequestAdResponse) {

        if(adResponse.isRegularHTMLAd()) {
            ThreadUtils.runOnUiThread(context) {
                loadAdView(context, adResponse)
            }
        } else if(adResponse.isMraidHTMLAd()) {
            ThreadUtils.runOnUiThread( context) {
                loadMraidAd(context, adResponse)
            }
        }

    }

    /**
     * If both views were somehow set, the regular HTML view wins.
     */
    override fun getView(context: Context): View? {
        return adView ?: mraidAd
    }

    override fun onViewVisible(target: View) {
        // Nothing to do when the view becomes visible
    }

    override fun onViewHidden(target: View) {
        // Nothing to do when the view becomes hidden
    }

    /**
     * The references are cleared so that getView returns null after destroy.
     */
    override fun destroy() {

        adView?.destroy()
        adView = null

        mraidAd?.destroy()
        mraidAd = null

        super.destroy()
    }
}
