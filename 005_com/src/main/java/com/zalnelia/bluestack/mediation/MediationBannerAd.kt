/*
 * Loaded banner ad. It exposes the view to place and its preferred height in dp, along with a
 * listener setter and destroy.
 */
package com.zalnelia.bluestack.mediation

import android.view.View
import androidx.annotation.Keep

@Keep
interface MediationBannerAd {
    val adView: View
    val preferredHeightInDp: Float

    fun setMediationBannerAdListener(mediationBannerAdListener: MediationBannerAdListener)
    fun destroy()
}
