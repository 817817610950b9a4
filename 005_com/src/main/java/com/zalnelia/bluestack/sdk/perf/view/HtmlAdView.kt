/*
 * Shows an HTML or image ad response in a full-size view. The init block asks AdRendererFactory
 * for an inline creative model, wraps its HTML data and an AdWebView in an HtmlAdCreative,
 * registers this view for its events and starts loading. onEvent moves each renderer event onto
 * the main thread and maps it to HtmlAdEventListener calls, opening clicked URLs on the way.
 * destroy drops the listener, destroys the creative and detaches the view.
 */
package com.zalnelia.bluestack.sdk.perf.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.HTMLAdCreativeData
import com.zalnelia.bluestack.renderer.RenderFailedEvent
import com.zalnelia.bluestack.renderer.SourcedRenderer
import com.zalnelia.bluestack.renderer.SourcedRendererImpl
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdCreative
import com.zalnelia.bluestack.renderer.view.AdWebView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper
import com.zalnelia.bluestack.sdk.perf.util.ClickHandler
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.util.MainThread

/**
 * Shows a regular HTML or image response. The renderer's HtmlAdCreative loads the response's
 * content (or fetches its content URL) into an AdWebView; its events reach the listener.
 */
class HtmlAdView(
    context: Context,
    private val adResponse: RequestAdResponse,
    viewabilityListener: ViewabilityListener?,
    private var listener: HtmlAdEventListener?,
) : FrameLayout(context), AdCreativeEventListener {

    /**
     * Callbacks the host receives about the ad's lifecycle; VideoAdView reports through the same
     * interface.
     */
    interface HtmlAdEventListener {
        fun onAdLoaded()

        fun onAdShown()

        fun onAdError(error: String)

        fun onAdClicked()

        fun onAdCompleted()
    }

    private val creative: AdCreative

    init {
        val model = AdRendererFactory.createAdCreative(
            context, adResponse, PlacementType.INLINE, ClickEventWrapper(adResponse), null,
        )
        val webView = AdWebView(context, viewabilityListener, model.background)
        // The model's creative data must be HTMLAdCreativeData, or the cast throws while the view
        // is being constructed.
        creative = HtmlAdCreative(context, model.omSettings, model.adCreativeData as HTMLAdCreativeData, webView)
        // The event listener is set before load so that no event from loading is missed.
        creative.setAdCreativeEventListener(this)
        addView(creative.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        creative.load()
    }

    /**
     * A content URL is fetched off the main thread, so events are passed on from the main thread.
     */
    override fun onEvent(adCreativeEvent: SourcedRenderer) {
        MainThread.runOnMainThread(context) {
            // A rendered event counts as both loaded and shown; a failure passes the exception
            // message, with a fixed text when it has none; other events are ignored.
            when (adCreativeEvent) {
                is SourcedRendererImpl -> {
                    listener?.onAdLoaded()
                    listener?.onAdShown()
                }
                is RenderFailedEvent -> listener?.onAdError(adCreativeEvent.exception.message ?: "HTML ad failed to load")
                is ClickEvent -> {
                    // Clicked URLs are opened with the response's click type before the listener
                    // hears of the click.
                    ClickHandler(ClickEventWrapper(adResponse)).launchUrl(context, adCreativeEvent.clickUrl, adResponse.clicktype)
                    listener?.onAdClicked()
                }
                else -> Unit
            }
        }
    }

    fun destroy() {
        // Clearing the listener first means events still queued for the main thread reach no
        // listener.
        listener = null
        creative.destroy()
        (parent as? ViewGroup)?.removeView(this)
    }
}
