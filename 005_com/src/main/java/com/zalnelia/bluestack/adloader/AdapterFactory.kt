/*
 * Builds the configuration object that an app-open adapter receives for one ad server. Server
 * params come straight from the server entry, and app name, icon, action text and tag come from
 * the global dispatcher config. Local params are built from the caller's request options merged
 * with the placement's keywords.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.Placement
import com.zalnelia.bluestack.mediation.AppOpenAdConfiguration
import com.zalnelia.bluestack.util.AdsType
import com.zalnelia.bluestack.util.Preference
import com.zalnelia.bluestack.util.UtilsCmp

internal abstract class AdapterFactory {
    companion object {

        /**
         * Returns an empty map when there is no preference, so the placement keywords are dropped
         * too. Keywords end with a semicolon: request keyword "sports" and placement "home" give
         * "sports;home;", and a null or empty request keyword gives "home;". Location is added
         * only when set, and age and gender only when UtilsCmp.getDecodeConsentStringTCFOnly
         * returns false.
         */
        private fun buildParams(
            context: Context,
            preference: Preference?,
            placementKeyword: String,
        ): Map<String, Any> {
            val params: MutableMap<String, Any> = mutableMapOf()
            if (preference != null) {
                params["adChoicePosition"] = preference.adChoicePosition
                params["consentFlag"] = preference.consentFlag
                preference.location?.apply {
                    params["location"] = this
                }
                params["language"] = preference.language
                params["keyword"] =
                    if (preference.keyword.isNullOrEmpty()) "$placementKeyword;" else "${preference.keyword};$placementKeyword;"
                params["contentUrl"] = preference.contentUrl
                if (!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                    params["age"] = preference.age
                    params["gender"] = preference.gender
                }
            }
            return params
        }


        /**
         * The returned AppOpenAdConfiguration always has the app-open ordinal as its ad type. Its
         * timeout is this server's timeOut, not the placement's.
         */
        fun createAdapter(
            context: Context,
            adRequest: AdRequest,
            placement: Placement,
            adServer: AdServer,
        ): AppOpenAdConfiguration {
            val dispatcherConfig = DependencyProvider.dispatcherConfig
            val params = adServer.params
            val requestOptions: RequestOptions? = adRequest.requestOptions
            val preference: Preference? = requestOptions?.toPreference()

            return AppOpenAdConfiguration(
                context,
                appName = dispatcherConfig.appName,
                appIcon = dispatcherConfig.appIcon,
                actionText = dispatcherConfig.appOpenActionText,
                advTag = dispatcherConfig.advTag,
                serverParams = params,
                localParams = buildParams(
                    context,
                    preference,
                    placement.keywords
                ),
                adType = AdsType.AdsTypeAppOpen.ordinal,
                pltTimeOutInMS = adServer.timeOut
            )
        }
    }
}
