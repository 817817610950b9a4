/*
 * Holds the IDs for one Prebid request, with an optional frame size.
 */
package com.zalnelia.bluestack.mediation

data class PrebidRequest(
    val requestId: String,
    val impressionId: String,
    val publisherId: String,
    val frameHeight: Int? = null,
    val frameWidth: Int? = null
)
