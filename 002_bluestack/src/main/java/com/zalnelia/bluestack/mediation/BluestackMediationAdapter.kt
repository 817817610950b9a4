/*
 * Hands each mediation load request to a loader: each call builds a new AppOpenAdLoader or
 * RewardedAdLoader from the listener and configuration it receives and starts it at once. The
 * adapter keeps no state between calls, and both version values are fixed literals.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.sdk.perf.adloader.AppOpenAdLoader
import com.zalnelia.bluestack.sdk.perf.adloader.RewardedAdLoader

/**
 * A mediation adapter for providing Perf Ad SDK to other SDKs.
 */
class BluestackMediationAdapter : MediationAdapter {

    companion object {
        /**
         * Creates a BlueStackMediationAdapter instance.
         */
        fun create(): BluestackMediationAdapter = BluestackMediationAdapter()
    }

    override fun loadAppOpenAd(
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener
    ) {
        // The loader is not stored, so results reach the caller only through the listener passed
        // in.
        AppOpenAdLoader(
            mediationAdLoadListener,
            mediationAppOpenAdConfiguration
        ).load()
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener
    ) {
        RewardedAdLoader(mediationAdLoadListener, mediationRewardedAdConfiguration).load()
    }

    /**
     * Repeats the adapter version literal as a separate string.
     */
    override fun getPartnerSDKInfo(): PartnerSDKInfo {
        return PartnerSDKInfo("mngPerf", "6.1.3")
    }

    override fun getAdapterVersion(): String {
        return "6.1.3"
    }
}
