/*
 * Wraps a VAST video in this frame. At construction the response, the click wrapper and the layout
 * values become a VAST creative model, and the factory builds the creative from it. This view then
 * registers for the creative's events, adds its view and starts it. onEvent maps creative events
 * to VastAdEventListener on the main thread until destroy() clears the listener.
 */
package com.zalnelia.bluestack.sdk.perf.vast

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.LoadEvent
import com.zalnelia.bluestack.renderer.RenderEvent
import com.zalnelia.bluestack.renderer.ShowFailedEvent
import com.zalnelia.bluestack.renderer.SourcedRenderer
import com.zalnelia.bluestack.renderer.SourcedRendererImpl
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeLifecycle
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper
import com.zalnelia.bluestack.util.MainThread

/**
 * Plays the response's VAST video through the renderer's VAST creative and reports it to the
 * listener. Size, gravity and margins are in dp; 0x0 lets the video fill this view.
 */
class VastAdView @JvmOverloads constructor(
    context: Context,
    adResponse: RequestAdResponse,
    private var listener: VastAdEventListener?,
    parallax: Boolean = false,
    sync: Boolean = false,
    width: Int = 0,
    height: Int = 0,
    gravity: Int = 0,
    marginX: Int = 0,
    marginY: Int = 0,
) : FrameLayout(context), AdCreativeEventListener {

    interface VastAdEventListener {
        fun onAdLoaded()

        fun onAdShown()

        fun onAdClicked()

        fun onAdCompleted()

        fun onAdError(e: Exception)
    }

    private val creative: AdCreative

    init {
        // Through @JvmOverloads, three-argument Java calls such as CompanionAdView's get the
        // defaults: no parallax, no sync, and 0 for size, gravity and margins.
        val model = AdRendererFactory.createVastCreative(
            adResponse, ClickEventWrapper(adResponse), null,
            VastLayoutConfig(width, height, gravity, marginY, marginX), parallax, sync,
        )
        creative = AdCreativeFactory.createAdCreative(context, model)
        // Registered and attached before start(), so events raised once playback begins reach
        // onEvent. The factory's creative must implement AdCreativeLifecycle, or the start cast
        // below throws.
        creative.setAdCreativeEventListener(this)
        addView(creative.view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        (creative as AdCreativeLifecycle).start()
    }

    /**
     * The creative reports a shown video as a sourced event followed by a load event: the first
     * is passed on as loaded, the second as shown.
     */
    override fun onEvent(adCreativeEvent: SourcedRenderer) {
        // The listener is read when the block runs, so events whose block runs after destroy() are
        // dropped, and event types not listed are ignored.
        MainThread.runOnMainThread(context) {
            when (adCreativeEvent) {
                is SourcedRendererImpl -> listener?.onAdLoaded()
                is LoadEvent -> listener?.onAdShown()
                is ClickEvent -> listener?.onAdClicked()
                is RenderEvent -> listener?.onAdCompleted()
                is ShowFailedEvent -> listener?.onAdError(adCreativeEvent.exception)
                else -> Unit
            }
        }
    }

    fun destroy() {
        // Cleared first so events raised while the creative is destroyed reach no listener.
        listener = null
        creative.destroy()
        (parent as? ViewGroup)?.removeView(this)
    }
}
