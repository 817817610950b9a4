/*
 * Converts the SDK's AdServer config and Gender values into the Server and Gender types imported
 * under the MNG aliases.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.sdk.perf.util.Gender as MNGGender
import com.zalnelia.bluestack.util.Server as MNGServer

/**
 * Each header bidder config becomes a child server with a null child list, so nesting is only one
 * level deep. The top server keeps its own params, name, adapter and priority.
 */
internal fun convertAdServerToServer(adServer: AdServer): MNGServer {
    val mngAdServers = ArrayList<MNGServer>()

    adServer.headerBidderConfigs.forEach {
        mngAdServers.add(
            MNGServer(
                convertAdServerParamsToMNGServerParams(it.params),
                it.name,
                it.adapter,
                it.priority,
                null
            )
        )
    }

    return MNGServer(
        convertAdServerParamsToMNGServerParams(adServer.params), adServer.name, adServer.adapter, adServer.priority, mngAdServers
    )
}

/**
 * Copies the entries into a new HashMap, so each MNGServer gets its own map; an omitted argument
 * yields an empty map.
 */
private fun convertAdServerParamsToMNGServerParams(map: Map<String, String> = mapOf()): HashMap<String, String> {
    val hashMap = hashMapOf<String, String>()

    map.entries.forEach {
        hashMap[it.key] = it.value
    }

    return hashMap
}

/**
 * Only male and female map across; every other value gives null.
 */
internal fun com.zalnelia.bluestack.util.Gender.toMNGGender(): MNGGender? = when (this) {
    com.zalnelia.bluestack.util.Gender.GenderMale -> MNGGender.MALE
    com.zalnelia.bluestack.util.Gender.GenderFemale -> MNGGender.FEMALE
    else -> null
}
