/*
 * Loads a native ad through an Ad Manager request built from the mediation configuration. The
 * server parameters' content URL is set first when valid. AdsUtils then adds keywords, custom
 * targeting and any valid content URL from the mediation extras, which is set after the server
 * one.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import com.zalnelia.bluestack.mediation.NativeAdMediationConfiguration
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class AdManagerMediationNativeAd(context: Context) : GoogleMediationNativeAd(context) {

    override fun load(adLoader: AdLoader, nativeAdMediationConfiguration: NativeAdMediationConfiguration) {
        adLoader.loadAd(createRequest(nativeAdMediationConfiguration).build())
    }

    private fun createRequest(nativeAdMediationConfiguration: NativeAdMediationConfiguration): AdManagerAdRequest.Builder {
        val adRequestBuilder = AdManagerAdRequest.Builder()
        // A missing key yields an empty string, which isValidContentUrl rejects.
        val contentUrl = nativeAdMediationConfiguration.serverParameters.getString("contentUrl", "")

        if (AdsUtils.isValidContentUrl(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl)
        }

        AdsUtils.configureAdRequest(adRequestBuilder, nativeAdMediationConfiguration.mediationExtras, context)
        return adRequestBuilder
    }
}
