/*
 * Display, failure, click and dismissal callbacks for an interstitial, the same set the app-open
 * listener has.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
interface MediationInterstitialAdListener {
    fun onAdDisplayed()
    fun onAdFailedToDisplay(exception: Exception)
    fun onAdClicked()
    fun onAdDismissed()
}
