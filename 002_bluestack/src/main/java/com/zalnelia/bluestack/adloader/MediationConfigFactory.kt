/*
 * Builds the configuration objects that mediation adapters receive when loading app-open and
 * rewarded ads. Each builder combines the ad server's params and timeout, extras from the request
 * options scoped to the placement id, and a privacy state. Both builders obtain the privacy state
 * from createPrivacyState. When the request has no options, the extras are an empty map rather
 * than null.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.Placement
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationPrivacyState
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.util.UtilsCmp

internal abstract class MediationConfigFactory {

    companion object {
        fun createAppOpenAdConfiguration(
            context: Context,
            adRequest: AdRequest,
            placement: Placement,
            adServer: AdServer
        ): MediationAppOpenAdConfiguration {
            // Unlike the rewarded builder, the app-open configuration also carries the app id, app
            // name, app version and SDK version, read from the dispatcher config on every call.
            return MediationAppOpenAdConfiguration(
                context,
                DependencyProvider.getDispatcherConfig().appId(),
                DependencyProvider.getDispatcherConfig().appName(),
                DependencyProvider.getDispatcherConfig().appVersion(),
                DependencyProvider.getDispatcherConfig().sdkVersion(),
                adServer.params,
                adRequest.requestOptions()?.toPreference()?.toMap(
                    context,
                    placement.placementId()
                ) ?: emptyMap(),
                adServer.timeOut,
                createPrivacyState(context)
            )
        }

        /**
         * The extras come from requestOptions converted to a preference and then to a map for this
         * context and placement id; a null at either step falls back to emptyMap.
         */
        fun createRewardedAdConfiguration(
            context: Context,
            adRequest: AdRequest,
            placement: Placement,
            adServer: AdServer
        ): MediationRewardedAdConfiguration {
            return MediationRewardedAdConfiguration(
                context,
                adServer.params,
                adRequest.requestOptions()?.toPreference()?.toMap(
                    context,
                    placement.placementId()
                ) ?: emptyMap(),
                adServer.timeOut,
                createPrivacyState(context)

            )
        }

        /**
         * Reads GDPR applicability and the TCF consent string through UtilsCmp, and do-not-sell
         * and user consent from the privacy settings, on every call; nothing is cached here.
         */
        fun createPrivacyState(context: Context): MediationPrivacyState {
            val privacySettings = DependencyProvider.getPrivacySettings()
            return MediationPrivacyState(
                UtilsCmp.isGDPRApplies(context),
                UtilsCmp.getConsentStringTCF(context),
                privacySettings.doNotSell(),
                privacySettings.hasUserConsent()
            )
        }
    }
}
