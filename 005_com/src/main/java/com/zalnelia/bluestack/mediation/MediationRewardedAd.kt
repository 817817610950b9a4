/*
 * Loaded rewarded ad. The listener set here also receives the reward callback.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
interface MediationRewardedAd {
    fun show(context: Context)
    fun setMediationRewardedAdListener(mediationRewardedAdListener: MediationRewardedAdListener)
    fun destroy()
}
