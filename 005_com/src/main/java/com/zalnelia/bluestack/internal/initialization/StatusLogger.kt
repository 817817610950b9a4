package com.zalnelia.bluestack.internal.initialization

import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.util.DebugLog

/**
 * Logs the initialization status of each mediation adapter during SDK re-initialization.
 */
internal class StatusLogger: AdapterInitializationListener {

    /**
     * Uses ReInitializer's tag, so adapter statuses appear alongside the re-initialization logs.
     */
    companion object {
        /**
         * The tag used for logging within the ReInitializer class.
         */
        private const val TAG = "ReInitializer"
    }
    override fun onInitialized(status: AdapterInitializationStatus?) {
        // A null status or null adapter list logs nothing.
        status?.adapterStatus?.forEach { adapterDto ->
            DebugLog.d(
                TAG,
                " name: ${adapterDto.provider} " +
                        "state: ${adapterDto.state} " +
                        "description: ${adapterDto.descriptionStatus}"
            )
        }
    }
}
