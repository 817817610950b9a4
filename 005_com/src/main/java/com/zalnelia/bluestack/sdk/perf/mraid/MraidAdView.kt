/*
 * Wraps an MRAID response in this frame. At construction it builds the creative model, then the
 * renderer's MRAID view, then an HtmlAdCreative around them. It registers itself for events and
 * starts loading. Creative events are mapped on the main thread to the three MraidListener
 * callbacks, until destroy() clears the listener.
 */
package com.zalnelia.bluestack.sdk.perf.mraid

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
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.util.MainThread
import com.zalnelia.bluestack.renderer.mraid.MraidAdView as MraidCreativeView

/**
 * Shows an MRAID response through the renderer's MRAID view, loaded by HtmlAdCreative. The
 * renderer reports expand, resize and opened links as clicks.
 */
class MraidAdView(
    context: Context,
    adResponse: RequestAdResponse,
    viewabilityListener: ViewabilityListener?,
    private var listener: MraidListener?,
    placementType: PlacementType,
) : FrameLayout(context), AdCreativeEventListener {

    interface MraidListener {
        fun onAdLoaded()

        fun onAdError(error: String)

        fun onAdClicked()
    }

    private val creative: AdCreative

    init {
        val model = AdRendererFactory.createAdCreative(
            context, adResponse, placementType, ClickEventWrapper(adResponse), null,
        )
        // The response must yield HTML creative data; any other kind makes this cast throw
        // ClassCastException out of the constructor.
        val data = model.adCreativeData as HTMLAdCreativeData
        val mraidView = MraidCreativeView(
            context, viewabilityListener, placementType, model.closeButton, data.injectionScripts, model.background,
        )
        creative = HtmlAdCreative(context, model.omSettings, data, mraidView)
        // Registered before load() so that events raised while loading reach onEvent.
        creative.setAdCreativeEventListener(this)
        addView(creative.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        creative.load()
    }

    override fun onEvent(adCreativeEvent: SourcedRenderer) {
        // The listener is read inside the block, so an event whose block runs after destroy()
        // finds it null and is dropped. Events other than sourced, render-failed and click are
        // ignored, and an exception without a message gets a fixed text.
        MainThread.runOnMainThread(context) {
            when (adCreativeEvent) {
                is SourcedRendererImpl -> listener?.onAdLoaded()
                is RenderFailedEvent -> listener?.onAdError(adCreativeEvent.exception.message ?: "MRAID ad failed to load")
                is ClickEvent -> listener?.onAdClicked()
                else -> Unit
            }
        }
    }

    fun destroy() {
        // Cleared before the creative is destroyed, so events raised by its teardown are not
        // reported.
        listener = null
        creative.destroy()
        (parent as? ViewGroup)?.removeView(this)
    }
}
