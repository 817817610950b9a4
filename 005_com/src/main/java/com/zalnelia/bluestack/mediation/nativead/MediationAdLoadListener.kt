/*
 * Reports a mediation load result: success takes the ad and may return its listener.
 */
package com.zalnelia.bluestack.mediation.nativead

import androidx.annotation.Keep

@Keep
interface MediationAdLoadListener<in MediationAd : Any, out MediationAdListener : Any> {
    fun onSuccess(mediationAd: MediationAd): MediationAdListener?
    fun onError(exception: Exception)
}
