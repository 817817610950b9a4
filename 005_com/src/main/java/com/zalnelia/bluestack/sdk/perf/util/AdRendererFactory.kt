/*
 * Turns a RequestAdResponse into an AdCreativeModel for the renderer. createAdCreative builds a
 * display model and createVastCreative a video model, each copying response fields into
 * AdCreativeModelFactory under the same rules: the close button counts as delayed only when
 * autoclose is 1, missing viewability settings fall back to display or video defaults, and a
 * full-screen config exists only when an app-open header is given. The display path alone resolves
 * the creative type and assembles the scripts to inject.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.global.Constants
import com.zalnelia.bluestack.renderer.AdContent
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdMetadata
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.FullScreenConfig
import com.zalnelia.bluestack.renderer.InjectionScript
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
         * Example: an MRAID response with autoclose 0 and duration 5 gives type MRAID,
         * isCloseButtonDelayed false and a show delay of 5L, while the same response with
         * autoclose 1 gives true. Any autoclose other than 1, such as 2, counts as not delayed. A
         * null appOpenAdHeader leaves fullScreenConfig null.
         */
        @JvmStatic
        fun createAdCreative(
            context: Context,
            adResponse: RequestAdResponse,
            placementType: PlacementType,
            adMetadata: AdMetadata?,
            appOpenAdHeader: AppOpenAdHeader?,
        ): AdCreativeModel = AdCreativeModelFactory.createDisplayModel(
            type = resolveCreativeType(adResponse),
            format = adResponse.format,
            placementType = placementType,
            backgroundColor = adResponse.background,
            adContent = adResponse.content,
            adContentUrl = adResponse.contentUrl,
            baseUrl = adResponse.baseUrl,
            adChoiceUrl = adResponse.adChoiceUrl,
            adChoiceImageUrl = adResponse.adChoiceImageUrl,
            adChoicePosition = adResponse.adChoicePosition,
            closeImageUrl = adResponse.closeImageUrl,
            closeButtonPlacement = adResponse.closePosition,
            closeButtonAppearanceDelay = adResponse.closeAppearanceDelay,
            isCloseButtonDelayed = adResponse.autoclose == 1,
            closeButtonShowDelayTime = adResponse.duration.toLong(),
            omScriptUrl = adResponse.omScriptUrl,
            omVerificationScriptUrl = adResponse.omVerificationScriptURL,
            omVendorKey = adResponse.omVendorKey,
            omVerificationParams = adResponse.omVerificationParams,
            adMetadata = adMetadata,
            injectionScripts = buildExtensions(context, adResponse),
            viewabilitySettings = adResponse.viewabilitySettings
                ?: ViewabilitySettingsFactory.createForDisplay(),
            fullScreenConfig = createRendererWrapper(appOpenAdHeader),
        )

        /**
         * Needs no Context because video models get no injection scripts or creative type;
         * isParallax becomes isPrerenderEnabled and isSync becomes isSyncPlayback. Both converters
         * are created anew on each call, and the response content goes in as adMarkup.
         */
        @JvmStatic
        fun createVastCreative(
            adResponse: RequestAdResponse,
            adMetadata: AdMetadata?,
            appOpenAdHeader: AppOpenAdHeader?,
            vastLayoutConfig: VastLayoutConfig,
            isParallax: Boolean,
            isSync: Boolean,
        ): AdCreativeModel = AdCreativeModelFactory.createVideoModel(
            vastConfiguration = VastConfigurationConverter().convert(adResponse.vastConfiguration),
            videoSettings = VideoSettingsConverter().convert(adResponse.videoSettings),
            preloadDuration = adResponse.vastPreloadDuration.toLong(),
            backgroundColor = adResponse.background,
            vastLayoutConfig = vastLayoutConfig,
            isPrerenderEnabled = isParallax,
            isSyncPlayback = isSync,
            adMarkup = adResponse.content,
            adContentUrl = adResponse.contentUrl,
            adChoiceUrl = adResponse.adChoiceUrl,
            adChoiceImageUrl = adResponse.adChoiceImageUrl,
            adChoicePosition = adResponse.adChoicePosition,
            closeImageUrl = adResponse.closeImageUrl,
            closeButtonPlacement = adResponse.closePosition,
            closeButtonAppearanceDelay = adResponse.closeAppearanceDelay,
            isCloseButtonDelayed = adResponse.autoclose == 1,
            closeButtonShowDelayTime = adResponse.duration.toLong(),
            omScriptUrl = adResponse.omScriptUrl,
            omVerificationScriptUrl = adResponse.omVerificationScriptURL,
            omVendorKey = adResponse.omVendorKey,
            omVerificationParams = adResponse.omVerificationParams,
            adMetadata = adMetadata,
            fullScreenConfig = createRendererWrapper(appOpenAdHeader),
            viewabilitySettings = adResponse.viewabilitySettings
                ?: ViewabilitySettingsFactory.createForVideo(),
        )

        /**
         * Only two outcomes: the isMraidHTMLAd flag alone decides between MRAID and PLAIN.
         */
        private fun resolveCreativeType(adResponse: RequestAdResponse) =
            if (adResponse.isMraidHTMLAd) CreativeType.MRAID else CreativeType.PLAIN

        /**
         * Example: an MRAID ad whose response names a verification URL gets three scripts, a plain
         * ad with the same URL gets one, and a plain ad with a null or blank URL gets an empty
         * list.
         */
        private fun buildExtensions(context: Context, res: RequestAdResponse) =
            buildList {
                // MRAID ads get the page side of the MRAID bridge and the default verification
                // script, placed before any script named by the response.
                if (res.isMraidHTMLAd) {
                    add(InjectionScript(content = AdContent.Url("file:///android_asset/" + Constants.MRAID_FILE_NAME)))
                    add(OmVerificationScript.createDefault())
                }
                // The order is the MRAID script, the default script, then the response's script,
                // giving at most three entries.
                addAll(buildVerificationScripts(res))
            }

        /**
         * Yields zero or one script: a null, empty or whitespace-only URL is dropped before
         * fromUrl runs, and a null result from fromUrl adds nothing.
         */
        private fun buildVerificationScripts(res: RequestAdResponse) =
            buildList {
                res.omVerificationScriptURL?.takeIf { it.isNotBlank() }?.let(OmVerificationScript::fromUrl)?.also { add(it) }
            }

        /**
         * Shared by both builders; wraps a non-null header in FullScreenConfig and maps null to
         * null.
         */
        private fun createRendererWrapper(
            appOpenAdHeader: AppOpenAdHeader?,
        ) = appOpenAdHeader?.let(::FullScreenConfig)
    }
}
