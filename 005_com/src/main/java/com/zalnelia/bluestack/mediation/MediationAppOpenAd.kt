/*
 * Loaded app-open ad: attach a listener, show it with a context, and release it with destroy.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
interface MediationAppOpenAd {
    fun show(context: Context)
    fun setMediationAppOpenAdListener(mediationAppOpenAdListener: MediationAppOpenAdListener)
    fun destroy()
}
