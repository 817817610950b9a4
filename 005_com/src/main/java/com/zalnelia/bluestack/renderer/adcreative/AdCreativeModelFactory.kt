/*
 * Builds the AdCreativeModel for an ad: createDisplayModel handles HTML creatives and
 * createVideoModel handles VAST video. Both run the raw, mostly nullable response fields through
 * the same private helpers. These helpers fill in defaults such as top-right corners and zero
 * delays, or return null when required values are blank. The results are then packed into the
 * model together with HTML or VAST creative data. Viewability settings fall back to
 * format-specific defaults from ViewabilitySettingsFactory.
 */
package com.zalnelia.bluestack.renderer.adcreative

import com.zalnelia.bluestack.renderer.AdChoiceInfo
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdMetadata
import com.zalnelia.bluestack.renderer.CloseButton
import com.zalnelia.bluestack.renderer.FullScreenConfig
import com.zalnelia.bluestack.renderer.HTMLAdCreativeData
import com.zalnelia.bluestack.renderer.InjectionScript
import com.zalnelia.bluestack.renderer.MraidConfig
import com.zalnelia.bluestack.renderer.OMSettings
import com.zalnelia.bluestack.renderer.TimingInfo
import com.zalnelia.bluestack.renderer.VastAdCreativeData
import com.zalnelia.bluestack.renderer.media.preload.PreloadConfig
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.renderer.video.models.VideoSettings
import com.zalnelia.bluestack.sdk.perf.util.AdFormat
import com.zalnelia.bluestack.sdk.perf.util.CornerPosition
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory

abstract class AdCreativeModelFactory {

    companion object {

        /**
         * A null delayed flag means not delayed, and a null delay means 0.
         */
        private fun createDelayedFlag(delayed: Boolean?, delayMillis: Long?): TimingInfo =
            TimingInfo(delayed ?: false, delayMillis ?: 0)

        /**
         * A missing placement falls back to the top-right corner and a missing appearance delay to
         * 0. A null image URL is passed on unchanged.
         */
        private fun createPlacement(
            closeImageUrl: String?,
            closeButtonPlacement: CornerPosition?,
            closeButtonAppearanceDelay: Int?
        ): CloseButton = CloseButton(
            closeImageUrl,
            closeButtonPlacement ?: CornerPosition.TOPRIGHT,
            closeButtonAppearanceDelay ?: 0
        )

        /**
         * MRAID creatives, and creatives that are neither PLAIN nor IMAGE format, always get null.
         * Because && binds tighter than ||, a PLAIN creative passes whatever its format, and any
         * non-MRAID type passes when the format is IMAGE.
         */
        private fun resolveAdContent(
            creativeType: CreativeType,
            adFormat: AdFormat,
            content: String?,
            url: String?
        ): String? {
            return if (creativeType == CreativeType.MRAID || creativeType != CreativeType.PLAIN && adFormat != AdFormat.IMAGE) {
                null
            } else {
                // A non-blank URL wins over inline content. A PLAIN creative with url " " and
                // content "<div/>" yields "<div/>", while any non-blank url yields null.
                if (url == null || url.isBlank()) {
                    content
                } else {
                    null
                }
            }
        }

        /**
         * Both the AdChoice link and its image must be non-blank, or no AdChoice info is built.
         * Position defaults to top-right.
         */
        private fun createLayout(
            adChoiceUrl: String?,
            adChoiceImageUrl: String?,
            adChoicePosition: CornerPosition?
        ): AdChoiceInfo? = if (adChoiceUrl.isNullOrBlank() || adChoiceImageUrl.isNullOrBlank()) {
            null
        } else {
            AdChoiceInfo(
                adChoiceUrl, adChoiceImageUrl, adChoicePosition ?: CornerPosition.TOPRIGHT
            )
        }

        /**
         * Returns null only when both script URLs are null or blank. One non-blank URL is enough
         * to keep all four values, and the others may still be null.
         */
        private fun createDisplayInfo(
            omScriptUrl: String?,
            omVerificationScriptUrl: String?,
            omVendorKey: String?,
            omVerificationParams: String?,
        ): OMSettings? = if (omScriptUrl.isNullOrBlank() && omVerificationScriptUrl.isNullOrBlank()) {
            null
        } else {
            OMSettings(omScriptUrl, omVerificationScriptUrl, omVendorKey, omVerificationParams)
        }

        /**
         * Only MRAID creatives get an MRAID config, and it carries the placement type.
         */
        private fun createMraidConfig(
            creativeType: CreativeType,
            placementType: PlacementType
        ): MraidConfig? = if (creativeType == CreativeType.MRAID) {
            MraidConfig(placementType = placementType)
        } else {
            null
        }

        fun createDisplayModel(
            type: CreativeType,
            format: AdFormat,
            placementType: PlacementType,
            backgroundColor: Int,
            baseUrl: String?,
            adContentUrl: String?,
            adContent: String?,
            adChoiceUrl: String?,
            adChoiceImageUrl: String?,
            adChoicePosition: CornerPosition?,
            closeImageUrl: String?,
            closeButtonPlacement: CornerPosition?,
            closeButtonAppearanceDelay: Int?,
            isCloseButtonDelayed: Boolean?,
            closeButtonShowDelayTime: Long?,
            omScriptUrl: String?,
            omVerificationScriptUrl: String?,
            omVendorKey: String?,
            omVerificationParams: String?,
            adMetadata: AdMetadata?,
            injectionScripts: List<InjectionScript>,
            viewabilitySettings: AdViewabilitySettings?,
            fullScreenConfig: FullScreenConfig?
        ): AdCreativeModel {
            // adm may be null here; the raw adContentUrl is always passed alongside it as
            // contentUrl.
            val adContentString = resolveAdContent(type, format, adContent, adContentUrl)
            val adChoice = createLayout(adChoiceUrl, adChoiceImageUrl, adChoicePosition)
            val omSettings = createDisplayInfo(omScriptUrl, omVerificationScriptUrl, omVendorKey, omVerificationParams)
            val mraidConfig = createMraidConfig(type, placementType)
            // Caller-provided viewability settings win; otherwise the display defaults apply.
            val displayViewabilitySettings = viewabilitySettings ?: ViewabilitySettingsFactory.createForDisplay()
            val displayPlacement =
                createPlacement(closeImageUrl, closeButtonPlacement, closeButtonAppearanceDelay)
            val displayDelayedFlag =
                createDelayedFlag(isCloseButtonDelayed, closeButtonShowDelayTime)
            // autoClose receives the timing built from the close-button delay fields, and
            // macroSubstitutor receives adMetadata.
            return AdCreativeModel(
                background = backgroundColor,
                adChoice = adChoice,
                omSettings = omSettings,
                macroSubstitutor = adMetadata,
                closeButton = displayPlacement,
                autoClose = displayDelayedFlag,
                adCreativeData = HTMLAdCreativeData(
                    adm = adContentString,
                    contentUrl = adContentUrl,
                    baseUrl = baseUrl,
                    mraidConfig = mraidConfig,
                    injectionScripts = injectionScripts,
                ),
                viewabilitySettings = displayViewabilitySettings,
                fullScreenConfig = fullScreenConfig
            )
        }

        /**
         * Video counterpart of createDisplayModel that shares the AdChoice, OM and close-button
         * helpers. It never resolves markup, so adMarkup and adContentUrl pass straight into
         * VastAdCreativeData with the layout, playback and preload options.
         */
        internal fun createVideoModel(
            vastConfiguration: VastConfiguration,
            videoSettings: VideoSettings,
            preloadDuration: Long,
            backgroundColor: Int,
            vastLayoutConfig: VastLayoutConfig,
            isPrerenderEnabled: Boolean,
            isSyncPlayback: Boolean,
            adMarkup: String?,
            adContentUrl: String?,
            adChoiceUrl: String?,
            adChoiceImageUrl: String?,
            adChoicePosition: CornerPosition?,
            closeImageUrl: String?,
            closeButtonPlacement: CornerPosition?,
            closeButtonAppearanceDelay: Int?,
            isCloseButtonDelayed: Boolean?,
            closeButtonShowDelayTime: Long?,
            omScriptUrl: String?,
            omVerificationScriptUrl: String?,
            omVendorKey: String?,
            omVerificationParams: String?,
            adMetadata: AdMetadata?,
            fullScreenConfig: FullScreenConfig?,
            viewabilitySettings: AdViewabilitySettings?,
        ): AdCreativeModel {
            val adChoice = createLayout(adChoiceUrl, adChoiceImageUrl, adChoicePosition)
            val omSettings = createDisplayInfo(omScriptUrl, omVerificationScriptUrl, omVendorKey, omVerificationParams)
            // Same fallback rule as the display model, but with the video defaults.
            val videoViewabilitySettings = viewabilitySettings ?: ViewabilitySettingsFactory.createForVideo()
            val displayPlacement =
                createPlacement(closeImageUrl, closeButtonPlacement, closeButtonAppearanceDelay)
            // The close delay is kept above the configured duration plus one second
            val displayDelayedFlag = createDelayedFlag(isCloseButtonDelayed,
                closeButtonShowDelayTime?.let {
                    // Example with a duration of 15000: a requested delay of 5000 or 16000 becomes
                    // 16000, while 20000 stays. A null duration counts as 0, giving a floor of
                    // 1000. A null requested delay skips this step and becomes 0 in
                    // createDelayedFlag.
                    if (it <= (vastConfiguration.duration ?: 0) + 1000L) (vastConfiguration.duration ?: 0) + 1000L
                    else return@let it
                }
            )

            // mediaFile must be set, since the !! throws a NullPointerException otherwise. Its URL
            // becomes the preload target, paired with preloadDuration.
            val url = vastConfiguration.mediaFile!!.mediaUrl
            val vastPreloadConfig = PreloadConfig(preloadDuration, url)

            return AdCreativeModel(
                background = backgroundColor,
                adChoice = adChoice,
                omSettings = omSettings,
                macroSubstitutor = adMetadata,
                closeButton = displayPlacement,
                autoClose = displayDelayedFlag,
                adCreativeData = VastAdCreativeData(
                    adm = adMarkup,
                    contentUrl = adContentUrl,
                    preloadConfig = vastPreloadConfig,
                    videoSettings = videoSettings,
                    vastConfig = vastConfiguration,
                    vastLayoutConfig = vastLayoutConfig,
                    isParallax = isPrerenderEnabled,
                    isSync = isSyncPlayback
                ),
                viewabilitySettings = videoViewabilitySettings,
                fullScreenConfig = fullScreenConfig
            )
        }
    }
}
