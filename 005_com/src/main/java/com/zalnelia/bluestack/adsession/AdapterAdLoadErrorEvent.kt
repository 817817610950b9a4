/*
 * Value event pairing a private ad server name with a load exception.
 */
package com.zalnelia.bluestack.adsession

internal data class AdapterAdLoadErrorEvent(
    private val adServerName: String,
    val exception: Exception,
) : AdSessionEvent()
