/*
 * Builds AdRenderer instances by copying fields of a RequestAdResponse into
 * AdCreativeFactory.createDisplay or AdCreativeFactory.createVast. Both entry points keep the
 * response's own viewability settings, and fall back to format-specific ViewabilitySettingsFactory
 * defaults only when those are null. Both also wrap a non-null WebViewBridgeListener in a new
 * WebViewBridge. The display path also chooses an MRAID or PLAIN creative type and assembles an
 * ordered verifier list. The VAST path instead runs the response's video and VAST configuration
 * through converter objects. The companion keeps no fields, so calls share no state and need no
 * particular order.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.AdRenderer
import com.zalnelia.bluestack.renderer.IContentProcessor
import com.zalnelia.bluestack.renderer.WebViewBridge
import com.zalnelia.bluestack.renderer.WebViewBridgeListener
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.adcreative.CreativeType
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.vast.converters.VastConfigurationConverter
import com.zalnelia.bluestack.sdk.perf.video.converters.VideoSettingsConverter
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory

/**
 * Factory for creating appropriate ad renderers.
 *
 * This factory centralizes the creation and configuration of ad renderers,
 * ensuring consistent setup across different ad formats.
 */
abstract class AdRendererFactory {

    companion object {

        /**
         * Creates a display ad renderer with all necessary configurations.
         */
        @JvmStatic
        fun createDisplayRenderer(
            context: Context,
            adResponse: RequestAdResponse,
            placementType: PlacementType,
            contentProcessor: IContentProcessor?,
            webViewBridge: WebViewBridgeListener?
        ): AdRenderer {
            val creativeType = resolveCreativeType(adResponse)
            // Display renderers fall back to the display defaults, while createVastRenderer falls
            // back to the video defaults.
            val viewabilitySettings = adResponse.viewabilitySettings
                ?: ViewabilitySettingsFactory.createForDisplay()
            // For example, an MRAID response with a non-blank verification script URL yields two
            // verifiers: the MRAID one first, then the script-based one.
            val verificationScripts = buildViewabilityVerifiers(context, adResponse)

            // autoClose is true only when autoclose equals exactly 1, so values such as 0 or 2
            // both disable it.
            return AdCreativeFactory.createDisplay(
                creativeType = creativeType,
                format = adResponse.format,
                placementType = placementType,
                background = adResponse.background,
                content = adResponse.content,
                sourceUrl = adResponse.contentUrl,
                baseUrl = adResponse.baseUrl,
                adChoiceUrl = adResponse.adChoiceUrl,
                adChoiceImageUrl = adResponse.adChoiceImageUrl,
                adChoice = adResponse.adChoicePosition,
                closeImageUrl = adResponse.closeImageUrl,
                close = adResponse.closePosition,
                closeButtonDelay = adResponse.closeAppearanceDelay,
                autoClose = adResponse.autoclose == 1,
                duration = adResponse.duration,
                baseVastUrl = adResponse.omScriptUrl,
                adVerificationsUrl = adResponse.omVerificationScriptURL,
                vendorKey = adResponse.omVendorKey,
                verificationParameters = adResponse.omVerificationParams,
                contentProcessor = contentProcessor,
                verificationScripts = verificationScripts,
                viewabilitySettings = viewabilitySettings,
                webViewBridge = createWebViewBridge(webViewBridge)
            )
        }

        /**
         * Creates a VAST video renderer with appropriate configuration.
         */
        @JvmStatic
        fun createVastRenderer(
            adResponse: RequestAdResponse,
            contentProcessor: IContentProcessor?,
            webViewBridge: WebViewBridgeListener?,
            vastLayoutConfig: VastLayoutConfig,
            isChildDirected: Boolean,
            isAudioEnabled: Boolean,
        ): AdRenderer {
            val viewabilitySettings = adResponse.viewabilitySettings
                ?: ViewabilitySettingsFactory.createForVideo()
            // A fresh converter is created on every call to turn the response's video settings
            // into the type createVast expects.
            val videoSettings = VideoSettingsConverter().convert(adResponse.videoSettings)
            val vastConfig = VastConfigurationConverter().convert(adResponse.vastConfiguration)

            // Unlike the display path, no creative type or verifier list is passed here; the OM
            // script, vendor and parameter fields go through unchanged.
            return AdCreativeFactory.createVast(
                config = vastConfig,
                videoSettings = videoSettings,
                preloadDuration = adResponse.vastPreloadDuration,
                backGround = adResponse.background,
                layoutConfig = vastLayoutConfig,
                isChildDirected = isChildDirected,
                isSoundEnabled = isAudioEnabled,
                content = adResponse.content,
                sourceUrl = adResponse.contentUrl,
                adChoice = adResponse.adChoicePosition,
                adChoiceUrl = adResponse.adChoiceUrl,
                adChoiceImageUrl = adResponse.adChoiceImageUrl,
                closeImageUrl = adResponse.closeImageUrl,
                close = adResponse.closePosition,
                closeButtonDelay = adResponse.closeAppearanceDelay,
                autoClose = adResponse.autoclose == 1,
                duration = adResponse.duration,
                baseVastUrl = adResponse.omScriptUrl,
                adVerificationsUrl = adResponse.omVerificationScriptURL,
                vendorKey = adResponse.omVendorKey,
                verificationParameters = adResponse.omVerificationParams,
                contentProcessor = contentProcessor,
                webViewBridge = createWebViewBridge(webViewBridge),
                viewabilitySettings = viewabilitySettings
            )
        }

        /**
         * The same isMraidHTMLAd flag also decides whether buildViewabilityVerifiers adds the
         * MRAID verifier, so creative type and verifiers stay consistent.
         */
        private fun resolveCreativeType(adResponse: RequestAdResponse): CreativeType {
            return if (adResponse.isMraidHTMLAd) {
                CreativeType.MRAID
            } else {
                CreativeType.PLAIN
            }
        }

        private fun buildVerificationScripts(adResponse: RequestAdResponse) =
            buildList {
                val scriptUrl = adResponse.omVerificationScriptURL
                // A null, empty or whitespace-only URL leaves the list empty, so no script
                // verifier is created.
                if (!scriptUrl.isNullOrBlank()) {
                    add(ViewabilityVerifierFactory.forScriptUrl(scriptUrl))
                }
            }

        // MRAID ads get their own verifier ahead of the script-based ones
        private fun buildViewabilityVerifiers(
            context: Context,
            adResponse: RequestAdResponse
        ) =
            buildList {
                if (adResponse.isMraidHTMLAd) {
                    add(ViewabilityVerifierFactory.forMraid())
                }
                // Script verifiers are appended after any MRAID verifier, which keeps the MRAID
                // one first in the list.
                addAll(buildVerificationScripts(adResponse))
            }

        /**
         * A null listener gives a null bridge; otherwise each call constructs a separate
         * WebViewBridge around the listener.
         */
        private fun createWebViewBridge(webViewBridge: WebViewBridgeListener?): WebViewBridge? =
            webViewBridge?.let { WebViewBridge(it) }
    }
}
