package com.zalnelia.bluestack.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/**
 * Initialization configuration of an adapter.
 *
 * [name] is serialized as "adapter".
 *
 * [localParams] holds local values that are not serialized. OM partner details
 * are read from it:
 *
 *   localParams["omidPartnerName"]    -> String
 *   localParams["omidPartnerVersion"] -> String
 */
@Serializable
data class AdapterInitConfig(
    @SerialName("adapter" ) val name    : String,
    val                        params  : JsonObject,
    @Transient internal val    localParams: Map<String, Any> = emptyMap()
) {
    /** OM partner name from [localParams], or null if it is missing or not a String. */
    val omPartnerName    : String? get() = localParams["omidPartnerName"]    as? String
    /** OM partner version from [localParams], or null if it is missing or not a String. */
    val omPartnerVersion : String? get() = localParams["omidPartnerVersion"] as? String
}
