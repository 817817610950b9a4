/*
 * Supplies an adapter initializer whose flow ignores the context and config and emits one
 * NOT_READY status carrying the given provider and description.
 */
package com.zalnelia.bluestack.initialization

import android.content.Context

import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.models.AdapterStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ProviderAdapterInitializer(
    val provider: String,
    val description: String
) : AdapterInitializer {
    override fun initialize(
        context: Context,
        adapterInitConfig: AdapterInitConfig
    ): Flow<AdapterStatus> =
        flow<AdapterStatus> {
            // The flow then completes, so each collection sees exactly one status for this
            // provider.
            emit(AdapterStatus(AdapterInitializationState.NOT_READY, provider, description))
        }
}
