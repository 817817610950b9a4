package com.zalnelia.bluestack.initialization

/**
 * Represents the initialization status of a mediation adapter.
 *
 * This class encapsulates information about whether a mediation adapter
 * is ready to serve ads and provides additional details about its status.
 *
 * ## Usage
 * ```kotlin
 * fun checkAdapterStatus(status: MediationAdapterStatus) {
 *     when (status.state) {
 *         AdapterState.READY -> {
 *             println("${status.name} is ready: ${status.description}")
 *         }
 *         AdapterState.NOT_READY -> {
 *             println("${status.name} is not ready: ${status.description}")
 *         }
 *     }
 * }
 * ```
 */
public data class MediationAdapterStatus(
    /**
     * The name of the mediation adapter.
     */
    val name: String,

    /**
     * The current initialization state of the adapter.
     */
    val state: AdapterState,

    /**
     * Additional descriptive information about the adapter's status.
     */
    val description: String = ""
) {

    /**
     * Initialization state of a mediation adapter.
     *
     * - [READY]: Adapter initialized successfully and can serve ads
     * - [NOT_READY]: Adapter is missing or not operational
     */
    public enum class AdapterState {
        /**
         * The adapter has been successfully initialized and is ready to serve ads.
         */
        READY,

        /**
         * The adapter is not available or did not initialize successfully.
         *
         * The description carries the reason.
         */
        NOT_READY
    }

}
