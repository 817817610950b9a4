/*
 * Adapts the base loader's waterfall to app-open ads: the base class picks each ad server and
 * adapter, and this class builds an app-open configuration from the context, request, placement
 * and server and asks the adapter to load it. The loader passes itself as the adapter's callback,
 * so a failure goes back into the base class's waterfall handling, and a success is reported and
 * then passed to the caller's listener.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.util.AdsType

class AppOpenAdLoader(
    context: Context,
    adRequest: AdRequest,
    mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>,
    adSessionEventListener: AdSessionListener,
) : BaseAdLoader<MediationAppOpenAd>(
    context,
    adRequest,
    mediationAdLoadListener,
    adSessionEventListener,
) {
    override val adsType: AdsType
        get() = AdsType.AdsTypeAppOpen

    override fun loadAd(
        adServer: AdServer,
        mediationAdapter: MediationAdapter,
    ) {
        // If the context or the placement is null, as after release, no request is sent and no
        // callback follows.
        context?.let {
            placementConfig?.let { placement ->
                mediationAdapter.loadAppOpenAd(
                    MediationConfigFactory.createAppOpenAdConfiguration(
                        it,
                        adRequest,
                        placement,
                        adServer,
                    ),
                    this,
                )
            }
        }
    }

    // MediationAdLoadListener implementation
    override fun onLoad(mediationAd: MediationAppOpenAd) {
        // The loaded event is reported before forwarding; reportAdLoaded returns without reporting
        // when any of its inputs is null.
        reportAdLoaded()
        adLoadListener?.onLoad(mediationAd)
    }

    companion object Factory {
        /**
         * When no session listener is given, events go to a new AdsFactory built from the same
         * context.
         */
        fun create(
            context: Context,
            adRequest: AdRequest,
            mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>,
            adSessionEventListener: AdSessionListener = AdsFactory(context),
        ): AppOpenAdLoader {
            return AppOpenAdLoader(
                context,
                adRequest,
                mediationAdLoadListener,
                adSessionEventListener,
            )
        }
    }
}
