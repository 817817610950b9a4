package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

/**
 * Loads perf based app open ad content
 *
 * @param mediationAdLoadListener [MediationAdLoadListener]
 * @param configuration [MediationAppOpenAdConfiguration]
 */
internal class AppOpenAdLoader(
    mediationAdLoadListener: MediationAdLoadListener,
    private val configuration: MediationAppOpenAdConfiguration
) : AdLoader(mediationAdLoadListener) {

    /**
     * Starts ad loading process
     *
     * This method performs an ad request based on the provided configuration parameters.
     * The request is canceled once the configured timeout period elapses.
     */
    fun load() {
        // The request is created and started first, and the timer is scheduled afterwards. The
        // timeout window therefore counts from the moment the task is running.
        requestAd(configuration)
        startTimeout(configuration)
    }

    override fun onResponse(adResponse: RequestAdResponse) {
        // This runs after the timer has been cancelled. The listener receives a fully wired app
        // open ad.
        getListener()?.onLoad(AdFactory.createAppOpenAd(configuration, adResponse))
    }
}
