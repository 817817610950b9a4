/*
 * Load-success event that carries a Context where the start event carries a timeout.
 */
package com.zalnelia.bluestack.adsession

import android.content.Context

internal data class AdapterAdLoadSuccessEvent(
    val context: Context,
    val placementId: String,
    val adServerName: String,
    val priority: Int,
) : AdSessionEvent()
