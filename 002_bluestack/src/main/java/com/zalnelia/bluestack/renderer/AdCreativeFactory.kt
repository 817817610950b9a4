package com.zalnelia.bluestack.renderer

import android.content.Context
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.DefaultAdCreative
import com.zalnelia.bluestack.renderer.adcreative.VastAdCreative
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.renderer.mraid.MraidAdCreative
import com.zalnelia.bluestack.renderer.vast.views.VastAdCreativeView
import com.zalnelia.bluestack.renderer.view.AdCreativeView
import com.zalnelia.bluestack.sdk.perf.util.AdChoicePosition
import com.zalnelia.bluestack.sdk.perf.util.PlayerType
import com.zalnelia.bluestack.sdk.perf.view.CloseView

/**
 * Creates the AdCreative resource required to render the ADM.
 */
abstract class AdCreativeFactory {
    companion object {

        /**
         * Creates an AdCreative instance from the [AdCreativeModel].
         *
         * @param context The context to be used.
         * @param adCreativeModel The model to generate the creative.
         * @return The new creative instance.
         */
        fun createCreative(
            context: Context,
            adCreativeModel: AdCreativeModel,
        ): AdCreative {
            val adCreativeContent = adCreativeModel.content()
            // Only MRAID content is rendered; any other content type yields a DefaultAdCreative.
            return if (adCreativeContent is MraidAdContent) {
                val document = adCreativeContent.document()
                val resources = adCreativeContent.resources()
                // Without a document, a plain AdCreativeView built from the config alone is
                // returned instead of an MRAID creative.
                if (document != null) {
                    MraidAdCreative(
                        context,
                        null,
                        document.source(),
                        null,
                        resources,
                        adCreativeModel.config()
                    )
                } else {
                    AdCreativeView(
                        context,
                        null,
                        adCreativeModel.config()
                    )
                }
            } else {
                DefaultAdCreative()
            }
        }

        /**
         * Creates a VAST ad creative instance.
         *
         * @param context The context to be used.
         * @param vastAdCreativeData The ad creative data.
         * @param omConfig The open measurement config settings.
         * @param playDuration The duration of the video preload.
         * @param exoPlayerPreloader The preloader utility.
         * @return The new ad creative instance.
         */
        internal fun createVastCreative(
            context: Context,
            vastAdCreativeData: VastAdCreativeData,
            omConfig: OMSettings?,
            playDuration: Int,
            exoPlayerPreloader: ExoPlayerPreloader?
        ): VastAdCreative {
            val removeTrackersFromVast =
                vastAdCreativeData.vastLayoutConfig
            // Player type is always EXTERNAL; the blur flag comes from isSync, and a null
            // preloader is passed on as is.
            return VastAdCreativeView(
                context,
                removeTrackersFromVast,
                vastAdCreativeData,
                omConfig,
                PlayerType.EXTERNAL,
                preloader = exoPlayerPreloader,
                playDuration = playDuration,
                isParallax = vastAdCreativeData.isParallax,
                hasBlur = vastAdCreativeData.isSync
            )
        }

        /**
         * Creates the close button view.
         */
        fun createCloseView(
            context: Context,
            closeLabel: String?,
            closePosition: AdChoicePosition,
            isVerticalVideo: Boolean
        ): CloseView {
            return CloseView(context, closeLabel, closePosition, isVerticalVideo)
        }
    }
}
