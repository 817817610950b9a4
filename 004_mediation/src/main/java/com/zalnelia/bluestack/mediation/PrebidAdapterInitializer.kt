/*
 * Initializes Prebid as a mediation adapter and reports its readiness as a flow of adapter
 * statuses. The adapter config is first parsed into a Prebid configuration. A parse failure
 * produces one NOT_READY status carrying the error message. Otherwise the Prebid SDK is started,
 * and its callback status maps to READY only when it is SUCCEEDED. The flow suspends until one of
 * these paths resumes it, then emits the collected statuses in order.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.mediation.prebid.config.PrebidConfiguration
import com.zalnelia.bluestack.mediation.prebid.init.PrebidSdkInitializer
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState as BlueStackAdapterInitializationState
import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.models.AdapterStatus as BlueStackAdapterStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import org.prebid.mobile.api.data.InitializationStatus
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PrebidAdapterInitializer : AdapterInitializer {
    override fun initialize(
        context: Context, adapterInitConfig: AdapterInitConfig
    ): Flow<BlueStackAdapterStatus> = flow {
        // Bridges the callback-based setup into the flow. Collection waits here until a branch
        // calls resume with the filled list.
        val adapterStatuses = suspendCoroutine<List<BlueStackAdapterStatus>> { continuation ->
            val statuses = mutableListOf<BlueStackAdapterStatus>()

            // The parse result is a Result, so exactly one of onFailure or onSuccess runs for a
            // given config.
            PrebidConfiguration.fromAdapterInitConfig(adapterInitConfig)
                .onFailure {
                    statuses.add(
                        BlueStackAdapterStatus(
                            BlueStackAdapterInitializationState.NOT_READY,
                            adapterInitConfig.name,
                            it.message
                        )
                    )
                    continuation.resume(statuses)
                }
                .onSuccess { configuration ->
                    PrebidSdkInitializer(context, configuration)
                        .initialize {
                            // Runs when the SDK reports back. A null description is stored as an
                            // empty string.
                            statuses.add(
                                BlueStackAdapterStatus(
                                    if (it == InitializationStatus.SUCCEEDED) BlueStackAdapterInitializationState.READY else BlueStackAdapterInitializationState.NOT_READY,
                                    adapterInitConfig.name,
                                    it.description ?: ""
                                )
                            )
                            continuation.resume(statuses)
                        }
                }
        }
        emitAll(adapterStatuses.asFlow())
    }
}
