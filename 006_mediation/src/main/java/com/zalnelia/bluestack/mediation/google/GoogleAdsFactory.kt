/*
 * Centralizes construction of Google native ad objects and the Ad Manager native ad, each built
 * new on every call.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

object GoogleAdsFactory {
    fun newAdLoaderBuilder(context: Context, adUnit: String) = AdLoader.Builder(context, adUnit)

    fun nativeAdView(context: Context) =
        NativeAdView(context)

    fun mediaView(context: Context) =
        MediaView(context)

    fun adManagerMediationNativeAd(context: Context) = AdManagerMediationNativeAd(context)
}
