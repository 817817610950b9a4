/*
 * Callbacks an app-open ad raises when it is shown, fails to show, is clicked or is dismissed.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
interface MediationAppOpenAdListener {
    fun onAdDisplayed()
    fun onAdFailedToDisplay(exception: Exception)
    fun onAdClicked()
    fun onAdDismissed()
}
