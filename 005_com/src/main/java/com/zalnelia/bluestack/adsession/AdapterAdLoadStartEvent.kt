/*
 * Load-start event with placement, server name, priority and a timeout value.
 */
package com.zalnelia.bluestack.adsession

internal data class AdapterAdLoadStartEvent(
    val placementId: String,
    val adServerName: String,
    val priority: Int,
    val adSeverTimeOut: Int,
) : AdSessionEvent()
