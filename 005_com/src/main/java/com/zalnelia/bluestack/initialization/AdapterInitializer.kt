package com.zalnelia.bluestack.initialization

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.models.AdapterStatus
import kotlinx.coroutines.flow.Flow

/**
 * An interface that exposes the <code>initialize()</code> method to be implemented
 * by third party adapters.
 */
interface AdapterInitializer {

    /**
     * Used to initialize the SDK for given adapter.
     */
    fun initialize(context: Context, adapterInitConfig: AdapterInitConfig): Flow<AdapterStatus>
}
