package com.zalnelia.bluestack.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/**
 * Serializable data class representing the initialization configuration for a single ad adapter.
 *
 * The adapter name is read from the `adapter` key and [params] holds the raw JSON object
 * of the configuration, which is forwarded to the adapter's initializer.
 *
 * In addition to the serialized fields, the class carries runtime-only parameters
 * ([localParams]) that are not part of the JSON contract but are needed during initialization
 * (e.g. OMID partner metadata or user privacy flags). These are excluded from serialization via
 * [Transient] and default to an empty map.
 */
@Serializable
data class AdapterInitConfig(
    @SerialName("adapter") val name: String,
    val params: JsonObject,
    @Transient internal val localParams: Map<String, Any> = emptyMap(),
) {
    /** OMID partner name taken from the local parameters. */
    val omPartnerName: String?
        get() = localParams["omidPartnerName"] as? String

    /** OMID partner version taken from the local parameters. */
    val omPartnerVersion: String?
        get() = localParams["omidPartnerVersion"] as? String

    /** True if the user has been flagged as age-restricted; false when the flag is missing. */
    val isAgeRestrictedUser: Boolean
        get() = localParams["isAgeRestrictedUser"] as? Boolean ?: false

    /** True if the user has opted out; false when the flag is missing. */
    val isUserOptOut: Boolean
        get() = localParams["isUserOptOut"] as? Boolean ?: false
}
