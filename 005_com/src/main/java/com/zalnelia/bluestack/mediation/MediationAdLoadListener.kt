/*
 * Load result callback, contravariant in the ad type it accepts.
 */
package com.zalnelia.bluestack.mediation

interface MediationAdLoadListener<in MediationAd> {
    fun onLoad(mediationAd: MediationAd)
    fun onFailure(exception: Exception)
}
