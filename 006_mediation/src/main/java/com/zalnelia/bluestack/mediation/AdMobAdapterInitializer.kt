/*
 * Adapts the Google Mobile Ads SDK's callback-based startup into a cold Flow of adapter statuses.
 * Collecting the flow calls MobileAds.initialize and suspends until the completion listener fires.
 * It then maps each entry of the SDK's adapter map to an AdapterStatus and emits them one by one.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.models.AdapterStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AdMobAdapterInitializer : AdapterInitializer {

    override fun initialize(
        context: Context,
        adapterInitConfig: AdapterInitConfig
    ): Flow<AdapterStatus> {
        return flow {
            // Nothing runs until the flow is collected, and each new collection starts
            // initialization again and waits here for the listener.
            val listOfAdapterStatus = suspendCoroutine { cont ->
                MobileAds.initialize(context) { initializationStatus ->
                    cont.resume(initializationStatus.adapterStatusMap.map {
                        val name = it.key
                        val desc = it.value.description
                        // Only the SDK's READY state maps to READY; every other state becomes
                        // NOT_READY.
                        val initState = if (it.value.initializationState == State.READY) {
                            AdapterInitializationState.READY
                        } else {
                            AdapterInitializationState.NOT_READY
                        }
                        AdapterStatus(initState, name, desc)
                    }
                    )
                }
            }
            emitAll(listOfAdapterStatus.asFlow())
        }
    }
}
