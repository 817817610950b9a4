/*
 * App-open variant of the waterfall loader. For each chosen server it builds an app-open
 * configuration and starts the adapter with itself as listener. Adapter failures then go to
 * AdLoader.onFailure, and successes go to onLoad here.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.AdLifecycle
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationLoader
import com.zalnelia.bluestack.util.AdsType

internal class AppOpenAdLoader(
    context: Context,
    adRequest: AdRequest,
    adLoadListener: MediationAdLoadListener<AdLifecycle>,
    sessionListener: AdSessionListener,
) : AdLoader(context, adRequest, adLoadListener, sessionListener) {

    /**
     * Does nothing when context or placement has been cleared by release(), so no callback follows
     * for that server.
     */
    override fun loadAdapter(adServer: AdServer, mediationAdapter: MediationLoader) {
        val context = this.context
        val placement = this.placement
        if (context != null && placement != null) {
            val adConfig = AdapterFactory.createAdapter(
                context,
                adRequest,
                placement,
                adServer
            )
            mediationAdapter.loadAd(adConfig, this)
        }
    }

    /**
     * The success tracking event is sent before the caller is notified.
     */
    override fun onLoad(mediationAd: AdLifecycle) {
        reportLoadSuccess()
        listener?.onLoad(mediationAd)
    }

    override val adsType: AdsType get() = AdsType.AdsTypeAppOpen

    companion object {

        /**
         * Without an explicit session listener, an AdsFactory built from the same context receives
         * the tracking events.
         */
        fun create(
            context: Context,
            adRequest: AdRequest,
            adLoadListener: MediationAdLoadListener<AdLifecycle>,
            sessionListener: AdSessionListener = AdsFactory(context),
        ): AppOpenAdLoader {
            return AppOpenAdLoader(context, adRequest, adLoadListener, sessionListener)
        }
    }
}
