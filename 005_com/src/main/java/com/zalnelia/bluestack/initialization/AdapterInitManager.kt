package com.zalnelia.bluestack.initialization

import android.content.Context

import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.internal.initialization.AdapterInitializationListener
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.models.AdapterStatus
import com.zalnelia.bluestack.util.DebugLog
import com.iab.omid.library.madvertise.Omid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.launch

/**
 * The init manager class handles the initialization of third-party adapters.
 */
class AdapterInitManager {
    /**
     * Shared by every flow this manager creates and keyed by provider name, so a later status for
     * the same provider replaces the earlier one. Each emission reports all entries known so far.
     */
    private val adapterStatuses = mutableMapOf<String, AdapterStatus>()

    /**
     * Multiple third-party adapters can be initialized at the same time. This method starts the
     * initialization of multiple adapters.
     */
    fun startInitialization(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>,
        listener: AdapterInitializationListener?
    ) {
        DebugLog.d(TAG_ADAPTERS, "Start third party adapter initialization")
        // Seeded as READY before any adapter runs, so every reported status list contains at least
        // this entry.
        adapterStatuses[MNG_ADAPTER_NAME] =
            AdapterStatus(AdapterInitializationState.READY, MNG_ADAPTER_NAME, "")
        val initCoroutine = CoroutineScope(Dispatchers.Main)
        initCoroutine.launch {
            try {
                createStatusFlow(context, adapterInitConfigs).collect(CallbackCollector(listener))
            } finally {
                // The scope is created for this one call and is cancelled once collection ends,
                // whether it completed or threw.
                initCoroutine.cancel()
            }
        }
    }

    /**
     * A flow that emits the current [AdapterInitializationStatus]. Emits a new
     * [AdapterInitializationStatus] each time the status of a single adapter changes.
     */
    fun createStatusFlow(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>
    ): Flow<AdapterInitializationStatus> =
        if (adapterInitConfigs.isEmpty()) {
            // With no configs, exactly one status is still emitted so the listener is called once.
            // It holds whatever the map contains, at least the READY entry.
            emptyFlow<AdapterInitializationStatus>().onEmpty {
                emit(AdapterInitializationStatus(adapterStatuses.values.toList()))
            }
        } else {
            adapterInitConfigs.map {
                DebugLog.d(TAG_ADAPTERS, "${it.name} adapter initialization started.")
                // The copy replaces any local params in the config with only the OMID partner name
                // and version.
                AdapterInitializerFactory.forAdapter(it.name).initialize(
                    context,
                    it.copy(
                        localParams = mapOf(
                            "omidPartnerName" to "Madvertise",
                            "omidPartnerVersion" to Omid.getVersion()
                        )
                    )
                )
            }.toTypedArray().let {
                // The merged flows are collected concurrently, so statuses arrive in completion
                // order, not config order.
                merge(*it)
            }.let {
                MergedStatusFlow(it, this)
            }
        }

    /**
     * A Flow that allows junction of multiple AdapterStatus items into a single
     * AdapterInitializationStatus.
     */
    private class MergedStatusFlow(
        private val flow: Flow<AdapterStatus>,
        private val manager: AdapterInitManager
    ) : Flow<AdapterInitializationStatus> {
        override suspend fun collect(collector: FlowCollector<AdapterInitializationStatus>) {
            flow.collect(MergedStatusCollector(collector, manager))
        }
    }

    /**
     * A FlowCollector implementation that combines several AdapterStatus instances into a single
     * AdapterInitializationStatus and emits the latter. Emits a new
     * AdapterInitializationStatus instant each time the provided AdapterStatus changes.
     */
    private class MergedStatusCollector(
        private val collector: FlowCollector<AdapterInitializationStatus>,
        private val manager: AdapterInitManager
    ) : FlowCollector<AdapterStatus> {

        /**
         * When the initialization status from a single third party adapter is received, this
         * implementation updates the map of statuses, and emits AdapterInitializationStatus.
         */
        override suspend fun emit(value: AdapterStatus) {
            val current = manager.adapterStatuses
            current[value.provider] = value
            DebugLog.d(TAG_ADAPTERS, "${value.provider} adapter initialization completed.")
            // Emits a copy of the values. With two configs, the first emission lists two entries
            // and the second lists three, including the READY entry.
            collector.emit(AdapterInitializationStatus(current.values.toList()))
        }
    }

    /**
     * A collector that invokes a callback each time a flow emits an
     * AdapterInitializationStatus.
     */
    private class CallbackCollector(
        private val listener: AdapterInitializationListener?
    ) : FlowCollector<AdapterInitializationStatus> {
        /**
         * With a null listener the flow is still collected, so the map is still updated.
         */
        override suspend fun emit(value: AdapterInitializationStatus) {
            listener?.onInitialized(value)
        }
    }

    companion object {
        private const val TAG_ADAPTERS = "MediationAdaptersInit"
        private const val MNG_ADAPTER_NAME = "mngPerf"
    }
}
