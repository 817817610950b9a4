/*
 * Converts the internal AdapterInitializationStatus into the public SDKInitializationStatus,
 * turning each AdapterStatus into a MediationAdapterStatus with a public name and a READY or
 * NOT_READY state.
 */
package com.zalnelia.bluestack.initialization

import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.models.AdapterStatus

internal object AdapterStatusMapper {

    fun toSdkStatus(initializationStatus: AdapterInitializationStatus): SDKInitializationStatus {
        // The LinkedHashMap keeps input order, and entries that map to the same name overwrite
        // earlier ones: a provider named "adMob" and the MobileAds class collapse to one.
        val map = LinkedHashMap<String, MediationAdapterStatus>()
        initializationStatus.adapterStatus.forEach { adapterStatus ->
            val mediationStatus = toMediationStatus(adapterStatus)
            map[mediationStatus.name] = mediationStatus
        }
        return SDKInitializationStatus(map)
    }

    fun toMediationStatus(adapterStatus: AdapterStatus): MediationAdapterStatus {
        // The MobileAds provider class is renamed adMob, and other providers pass through, so the
        // !! below throws for a null provider.
        val name = if (adapterStatus.provider ==
            "com.google.android.gms.ads.MobileAds"
        ) {
            "adMob"
        } else {
            adapterStatus.provider
        }!!
        return MediationAdapterStatus(
            name = name,
            state = toAdapterState(adapterStatus.state),
            description = adapterStatus.descriptionStatus
        )
    }

    fun toAdapterState(state: AdapterInitializationState): MediationAdapterStatus.AdapterState {
        return when (state) {
            AdapterInitializationState.READY -> MediationAdapterStatus.AdapterState.READY
            // Every state other than READY maps to NOT_READY.
            else -> MediationAdapterStatus.AdapterState.NOT_READY
        }
    }
}
