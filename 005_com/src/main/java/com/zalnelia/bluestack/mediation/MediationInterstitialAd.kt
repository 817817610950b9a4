/*
 * Loaded interstitial ad, with the same show, listener and destroy shape as the app-open and
 * rewarded ads.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
interface MediationInterstitialAd {
    fun show(context: Context)
    fun setMediationInterstitialAdListener(mediationInterstitialAdListener: MediationInterstitialAdListener)
    fun destroy()
}
