/*
 * Native ad listener that adds an error callback to click reporting.
 */
package com.zalnelia.bluestack.mediation

interface MediationNativeAdListener : MediationAdListener {
    fun onNativeAdError(exception: Exception)
}
