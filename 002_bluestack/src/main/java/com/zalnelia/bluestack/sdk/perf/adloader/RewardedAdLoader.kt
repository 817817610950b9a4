package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

/**
 * Loads perf based rewarded ad content
 *
 * @param mediationAdLoadListener [MediationAdLoadListener]
 * @param configuration [MediationRewardedAdConfiguration]
 */
internal class RewardedAdLoader(
    mediationAdLoadListener: MediationAdLoadListener,
    private val configuration: MediationRewardedAdConfiguration
) : AdLoader(mediationAdLoadListener) {

    /**
     * Starts ad loading process
     *
     * This method performs an ad request based on the provided configuration parameters.
     * The request is canceled once the configured timeout period elapses.
     */
    fun load() {
        // The request is started before the timer is scheduled, so the timeout counts from the
        // moment the task is running.
        requestAd(configuration)
        startTimeout(configuration)
    }

    override fun onResponse(adResponse: RequestAdResponse) {
        // This runs only after the timer has been cancelled. It wraps the response in a rewarded
        // ad for the listener.
        getListener()?.onLoad(AdFactory.createRewardedAd(configuration, adResponse))
    }
}
