/*
 * Interstitial request settings. It carries only the shared fields, so the subclass type alone
 * tells the formats apart.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
class MediationInterstitialAdConfiguration(
    context: Context,
    serverParams: Map<String, String>,
    localParams: Map<String, Any>,
    timeoutInMillis: Int,
    privacy: MediationPrivacyState? = null
) : MediationAdConfiguration(context, serverParams, localParams, timeoutInMillis, privacy)
