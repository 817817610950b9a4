/*
 * Callback that reports a click on a mediated ad.
 */
package com.zalnelia.bluestack.mediation

interface MediationAdListener {
    fun onAdClicked()
}
