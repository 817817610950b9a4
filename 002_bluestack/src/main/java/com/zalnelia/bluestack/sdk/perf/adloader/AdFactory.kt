package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.renderer.RendererConfig
import com.zalnelia.bluestack.sdk.perf.PerfAdDelegate
import com.zalnelia.bluestack.sdk.perf.PerfAdRenderer
import com.zalnelia.bluestack.sdk.perf.PerfAppOpenAd
import com.zalnelia.bluestack.sdk.perf.PerfRewardedAd
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

/**
 * Factory class responsible for creating ad instances based on the ad response and ad configuration.
 */
internal sealed class AdFactory {

    /**
     * Companion class for creating ad instances based on the ad response and ad configuration.
     */
    companion object {

        /**
         * Creates a [MediationAppOpenAd] instance based on the ad configuration and response.
         *
         * It creates an instance of [PerfAdDelegate] and [PerfAdRenderer] based on the ad configuration and response.
         * The ad delegate and ad renderer are then combined with a [PerfAppOpenAd] instance.
         *
         * @param configuration The ad configuration.
         * @param adResponse The ad response.
         * @return A [MediationAppOpenAd] instance.
         */
        fun createAppOpenAd(
            configuration: MediationAppOpenAdConfiguration,
            adResponse: RequestAdResponse
        ): MediationAppOpenAd {
            // The delegate must exist before the ad, because PerfAppOpenAd takes it in its
            // constructor.
            val appOpenAdDelegate = PerfAdDelegate()

            val appOpenAd = PerfAppOpenAd(adResponse, appOpenAdDelegate)
            // The renderer needs the finished ad as its event listener, so the delegate can only
            // be attached after the ad is built. App open ads also get a RendererConfig built from
            // the configuration's app name, icon, advertising tag and action text.
            appOpenAdDelegate.attach(
                configuration.context,
                PerfAdRenderer(
                    adResponse = adResponse,
                    placementType = PlacementType.APP_OPEN,
                    adCreativeEventListener = appOpenAd,
                    rendererConfig = RendererConfig(
                        appName = configuration.appName,
                        appIcon = configuration.appIcon,
                        advText = configuration.advTag,
                        cta = configuration.actionText,
                        32,
                        24,
                        4
                    )
                )
            )

            // The returned ad already has its delegate attached to the context and renderer.
            return appOpenAd
        }

        /**
         * Creates a [MediationRewardedAd] instance based on the ad configuration and response.
         *
         * It creates an instance of [PerfAdDelegate] and [PerfAdRenderer] based on the ad configuration and response.
         * The ad delegate and ad renderer are then combined with a [PerfRewardedAd] instance.
         *
         * @param configuration The ad configuration.
         * @param adResponse The ad response.
         * @return A [MediationRewardedAd] instance.
         */
        fun createRewardedAd(
            configuration: MediationRewardedAdConfiguration,
            adResponse: RequestAdResponse
        ): MediationRewardedAd {
            // The construction order is the same as for app open: delegate first, then the ad,
            // then the renderer attached to the delegate.
            val rewardedAdDelegate = PerfAdDelegate()

            val rewardedAd = PerfRewardedAd(adResponse, rewardedAdDelegate)
            // Rewarded ads render with PlacementType.INTERSTITIAL and get no RendererConfig,
            // unlike app open ads.
            rewardedAdDelegate.attach(
                configuration.context,
                PerfAdRenderer(
                    adResponse = adResponse,
                    placementType = PlacementType.INTERSTITIAL,
                    adCreativeEventListener = rewardedAd
                )
            )

            // The returned ad already has its delegate attached.
            return rewardedAd
        }
    }
}
