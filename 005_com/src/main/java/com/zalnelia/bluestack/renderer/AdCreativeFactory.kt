/*
 * Builds ad views from a creative model through companion functions that keep no state of their
 * own. createCreative picks the HTML view type from the creative data. createVastCreative wraps
 * VAST data in a video view whose click target is always external. createCloseView builds the
 * closeable container placed around a creative.
 */
package com.zalnelia.bluestack.renderer

import android.content.Context
import com.zalnelia.bluestack.renderer.adcreative.EmptyHtmlAdView
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdView
import com.zalnelia.bluestack.renderer.adcreative.VastAdView
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.renderer.mraid.MraidAdView
import com.zalnelia.bluestack.renderer.vast.views.VastAdView as VastCreativeView
import com.zalnelia.bluestack.renderer.view.AdWebView
import com.zalnelia.bluestack.sdk.perf.util.ClickTarget
import com.zalnelia.bluestack.sdk.perf.util.CornerPosition
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer

abstract class AdCreativeFactory {
    companion object {
        fun createCreative(context: Context, adCreativeModel: AdCreativeModel): HtmlAdView =
            when (val data = adCreativeModel.adCreativeData) {
                is HTMLAdCreativeData -> {
                    val mraidConfig = data.mraidConfig
                    val injectionScripts = data.injectionScripts
                    // With an MRAID config, the MRAID view gets its placement type and injection
                    // scripts; without one, a plain AdWebView gets only the background.
                    mraidConfig?.let {
                        MraidAdView(
                            context,
                            null,
                            it.placementType,
                            null,
                            injectionScripts,
                            adCreativeModel.background
                        )
                    } ?: AdWebView(context, null, adCreativeModel.background)
                }
                else -> {
                    // Any data that is not HTML, VastAdCreativeData included, yields an empty HTML
                    // view instead of failing.
                    EmptyHtmlAdView()
                }
            }

        /**
         * Layout, parallax and sync come from the VAST data itself, while skip delay, close
         * button, OM settings and preloader are passed through as given.
         */
        internal fun createVastCreative(
            context: Context,
            vastAdCreativeData: VastAdCreativeData,
            omSettings: OMSettings?,
            closeButton: CloseButton?,
            skipDelay: Int,
            exoPlayerPreloader: ExoPlayerPreloader?
        ): VastAdView =
            VastCreativeView(
                context,
                vastAdCreativeData.vastLayoutConfig,
                vastAdCreativeData,
                omSettings,
                closeButton,
                ClickTarget.EXTERNAL,
                exoPlayerPreloader,
                skipDelay,
                vastAdCreativeData.isParallax,
                vastAdCreativeData.isSync
            )

        /**
         * Passes the label, close corner and transparent-area flag straight to CloseableContainer.
         */
        fun createCloseView(
            context: Context,
            adLabel: String?,
            closePosition: com.zalnelia.bluestack.sdk.perf.util.CornerPosition,
            showTransparentCloseArea: Boolean
        ): CloseableContainer = CloseableContainer(
            context,
            adLabel,
            closePosition,
            showTransparentCloseArea
        )
    }
}
