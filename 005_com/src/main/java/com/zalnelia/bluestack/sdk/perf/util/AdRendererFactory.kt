package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdMetadata
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.FullScreenConfig
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeModelFactory
import com.zalnelia.bluestack.renderer.adcreative.CreativeType
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.vast.converters.VastConfigurationConverter
import com.zalnelia.bluestack.sdk.perf.video.converters.VideoSettingsConverter
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory

/**
 * internal use only
 */
internal sealed class AdRendererFactory {
    companion object Builder {
        /**
         * Builds the display model. Responses without viewability settings fall back to the
         * display defaults. Autoclose is on only when the response value is exactly 1, so 0, 2 or
         * -1 all mean off.
         */
        @JvmStatic
        fun createAdCreative(
            context: Context,
            adResponse: RequestAdResponse,
            placementType: PlacementType,
            adMetadata: AdMetadata?,
            appOpenAdHeader: AppOpenAdHeader?,
        ): AdCreativeModel = AdCreativeModelFactory.createDisplayModel(
            creativeType = resolveCreativeType(adResponse),
            adFormatType = adResponse.format,
            placementType = placementType,
            background = adResponse.background,
            content = adResponse.content,
            contentUrl = adResponse.contentUrl,
            baseUrl = adResponse.baseUrl,
            adChoiceUrl = adResponse.adChoiceUrl,
            adChoiceImageUrl = adResponse.adChoiceImageUrl,
            adChoicePosition = adResponse.adChoicePosition,
            closeImageUrl = adResponse.closeImageUrl,
            closePosition = adResponse.closePosition,
            closeAppearanceDelay = adResponse.closeAppearanceDelay,
            autoclose = adResponse.autoclose == 1,
            duration = adResponse.duration,
            omScriptUrl = adResponse.omScriptUrl,
            oMVerificationScriptURL = adResponse.oMVerificationScriptURL,
            oMVendorKey = adResponse.oMVendorKey,
            oMVerificationParams = adResponse.oMVerificationParams,
            adMetadata = adMetadata,
            extensions = buildExtensions(context, adResponse),
            viewabilitySettings = adResponse.viewabilitySettings
                ?: ViewabilitySettingsFactory.createForDisplay(),
            fullScreenConfig = createRendererWrapper(appOpenAdHeader),
        )

        /**
         * Video counterpart of the display builder. It converts the VAST configuration and video
         * settings, uses the same exactly-1 autoclose rule and falls back to the video viewability
         * defaults. No extensions or base URL are passed here.
         */
        @JvmStatic
        fun createVastCreative(
            adResponse: RequestAdResponse,
            adMetadata: AdMetadata?,
            appOpenAdHeader: AppOpenAdHeader?,
            vastLayoutConfig: VastLayoutConfig,
            allowSkip: Boolean,
            showVideoClickUI: Boolean,
        ): AdCreativeModel = AdCreativeModelFactory.createVideoModel(
            configuration = VastConfigurationConverter().convert(adResponse.vastConfiguration),
            videoSettings = VideoSettingsConverter().convert(adResponse.videoSettings),
            vastPreloadDuration = adResponse.vastPreloadDuration,
            background = adResponse.background,
            adLayout = vastLayoutConfig,
            allowSkip = allowSkip,
            showVideoClickUI = showVideoClickUI,
            content = adResponse.content,
            contentUrl = adResponse.contentUrl,
            adChoiceUrl = adResponse.adChoiceUrl,
            adChoiceImageUrl = adResponse.adChoiceImageUrl,
            adChoicePosition = adResponse.adChoicePosition,
            closeImageUrl = adResponse.closeImageUrl,
            closePosition = adResponse.closePosition,
            closeAppearanceDelay = adResponse.closeAppearanceDelay,
            autoclose = adResponse.autoclose == 1,
            duration = adResponse.duration,
            omScriptUrl = adResponse.omScriptUrl,
            oMVerificationScriptURL = adResponse.oMVerificationScriptURL,
            oMVendorKey = adResponse.oMVendorKey,
            oMVerificationParams = adResponse.oMVerificationParams,
            adMetadata = adMetadata,
            fullScreenConfig = createRendererWrapper(appOpenAdHeader),
            viewabilitySettings = adResponse.viewabilitySettings
                ?: ViewabilitySettingsFactory.createForVideo(),
        )

        /**
         * The MRAID flag alone decides the creative type; every other response is rendered as
         * plain.
         */
        private fun resolveCreativeType(adResponse: RequestAdResponse) =
            if (adResponse.isMraidHTMLAd) CreativeType.MRAID else CreativeType.PLAIN

        private fun buildExtensions(context: Context, res: RequestAdResponse) =
            buildList {
                // MRAID ads get the default verification script, placed before any script named by
                // the response.
                if (res.isMraidHTMLAd) {
                    add(OmVerificationScript.createDefault())
                }
                // The order is the default script first, then the response's script. Both can
                // appear, giving at most two entries.
                addAll(buildVerificationScripts(res))
            }

        private fun buildVerificationScripts(res: RequestAdResponse) =
            buildList {
                // A null, empty or whitespace-only URL adds nothing, and so does a null result
                // from fromUrl. The list therefore holds zero or one entry.
                res.oMVerificationScriptURL?.takeIf { it.isNotBlank() }?.let(OmVerificationScript::fromUrl)?.also { add(it) }
            }

        /**
         * Without an app-open header no full-screen config is built, and the model receives null.
         */
        private fun createRendererWrapper(
            appOpenAdHeader: AppOpenAdHeader?,
        ) = appOpenAdHeader?.let(::FullScreenConfig)
    }
}
