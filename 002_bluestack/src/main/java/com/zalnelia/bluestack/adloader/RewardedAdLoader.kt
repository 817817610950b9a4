package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.util.AdsType

/**
 * Specialized ad loader for rewarded video ads.
 *
 * Extends [BaseAdLoader] to handle loading of rewarded video advertisements. Loads video-type
 * ads through mediation adapters and surfaces them via [MediationRewardedAd] callbacks.
 *
 * Use [createRewardedAdLoader] factory method to instantiate this loader.
 */
internal class RewardedAdLoader(
    context: Context,
    adRequest: AdRequest,
    mediationAdLoadListener: MediationAdLoadListener,
    adSessionEventListener: AdSessionListener
) : BaseAdLoader(
    context,
    adRequest,
    mediationAdLoadListener,
    adSessionEventListener
) {

    /**
     * Properties are copied to locals so the null check smart-casts. When either is null, nothing
     * loads and no listener callback is made.
     */
    override fun loadAd(adServer: AdServer, mediationAdapter: MediationAdapter) {
        val context = context
        val placementConfig = placementConfig
        if (context != null && placementConfig != null) {
            // Build rewarded ad configuration with context, parameters, and extras
            val configuration = MediationConfigFactory.createRewardedAdConfiguration(
                context,
                adRequest,
                placementConfig,
                adServer
            )

            // Delegate to the mediation adapter for actual ad loading
            mediationAdapter.loadRewardedAd(configuration, this)
        }
    }

    /**
     * Rewarded ads are classed as video for this loader.
     */
    override fun getAdsType(): AdsType {
        return AdsType.AdsTypeVideo
    }

    /**
     * The load is reported before the listener runs, so it is counted even when adLoadListener is
     * null.
     */
    override fun onLoad(mediationAd: MediationRewardedAd) {
        reportAdLoaded()
        adLoadListener?.onLoad(mediationAd)
    }

    companion object {

        /**
         * Creates a new rewarded ad loader.
         *
         * @param context The Android application or activity context used for ad loading operations
         * @param adRequest The configuration object containing ad placement and targeting parameters
         * @param mediationAdLoadListener Callback listener for receiving ad load success or failure events
         * @param adSessionEventListener Listener for receiving ad session events; defaults to an [AdsFactory] for the given context
         * @return A configured [RewardedAdLoader] instance ready to load video ads
         */
        fun createRewardedAdLoader(
            context: Context,
            adRequest: AdRequest,
            mediationAdLoadListener: MediationAdLoadListener,
            adSessionEventListener: AdSessionListener = AdsFactory(context)
        ): RewardedAdLoader {
            // When no session listener is passed, a new AdsFactory is built for this context on
            // every call.
            return RewardedAdLoader(context, adRequest, mediationAdLoadListener, adSessionEventListener)
        }
    }
}
