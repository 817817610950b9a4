/*
 * App-open MediationLoader that passes each load to a new PerfMediationAppOpenAd.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.sdk.perf.PerfMediationAppOpenAd

class DefaultAppOpenLoader : MediationLoader {
    companion object DefaultLoaderFactory {
        fun create() : DefaultAppOpenLoader {
            return DefaultAppOpenLoader()
        }
    }

    override fun loadAd(
        mediationAppOpenAdConfiguration: AppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<*>
    ) {
        // Generics are erased, so this cast is not checked at runtime. The listener must really
        // accept AdLifecycle values.
        @Suppress("UNCHECKED_CAST")
        PerfMediationAppOpenAd(mediationAdLoadListener as MediationAdLoadListener<AdLifecycle>).load(mediationAppOpenAdConfiguration)
    }
}
