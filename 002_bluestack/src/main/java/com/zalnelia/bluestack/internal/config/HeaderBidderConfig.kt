/*
 * Holds one header bidder entry from an ad server's "hb" list; priority defaults to 0 and params
 * to an empty map.
 */
package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class HeaderBidderConfig(
    val name: String,
    val priority: Int = 0,
    val adapter: String,
    val params: Map<String, String> = mapOf(),
)
