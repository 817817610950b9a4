/*
 * Turns an AdapterInitializationStatus into the public SDKInitializationStatus, keyed by adapter
 * name, and each AdapterStatus is converted by the helpers below.
 */
@file:JvmName("StatusMapper")

package com.zalnelia.bluestack.initialization

import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.models.AdapterStatus

/**
 * Converts AdapterInitializationStatus to SDKInitializationStatus
 */
fun toSdkStatus(initializationStatus: AdapterInitializationStatus): SDKInitializationStatus {
    val statuses = mutableMapOf<String, MediationAdapterStatus>()
    initializationStatus.adapterStatus.forEach {
        val status = toMediationStatus(it)
        // A repeated name overwrites the earlier entry, so the last status for a name wins.
        statuses[status.name] = status
    }
    return SDKInitializationStatus(statuses)
}

fun toMediationStatus(adapterStatus: AdapterStatus): MediationAdapterStatus {
    // The MobileAds provider string is keyed as "adMob", and other providers keep their provider
    // string as the name.
    val name = if (adapterStatus.provider == "com.google.android.gms.ads.MobileAds") {
        "adMob"
    } else adapterStatus.provider
    return MediationAdapterStatus(
        name = name,
        state = toAdapterState(adapterStatus.state),
        description = adapterStatus.descriptionStatus
    )
}

/**
 * Any state other than READY becomes NOT_READY.
 */
fun toAdapterState(state: AdapterInitializationState) = if (state == AdapterInitializationState.READY) {
    MediationAdapterStatus.AdapterState.READY
} else {
    MediationAdapterStatus.AdapterState.NOT_READY
}
