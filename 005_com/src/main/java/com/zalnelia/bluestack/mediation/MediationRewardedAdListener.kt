/*
 * Rewarded callbacks: the interstitial set plus onRewardEarned, whose reward defaults to null when
 * none is passed.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
interface MediationRewardedAdListener {
    fun onAdDisplayed()
    fun onAdFailedToDisplay(exception: Exception)
    fun onAdClicked()
    fun onAdDismissed()
    fun onRewardEarned(reward: Reward? = null)
}
