/*
 * Value event pairing an ad server name with its priority.
 */
package com.zalnelia.bluestack.adsession

internal data class AdapterSessionInitEvent(
    val adServerName: String,
    val priority: Int,
) : AdSessionEvent()
