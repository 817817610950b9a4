/*
 * Value event with an ad server name and a private creation exception.
 */
package com.zalnelia.bluestack.adsession

internal data class AdapterCreateErrorEvent(
    val adServerName: String,
    private val exception: Exception,
) : AdSessionEvent()
