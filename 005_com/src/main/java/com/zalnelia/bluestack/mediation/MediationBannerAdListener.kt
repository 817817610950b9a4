/*
 * Banner listener; clicks are the only event it reports.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
interface MediationBannerAdListener {
    fun onAdClicked()
}
