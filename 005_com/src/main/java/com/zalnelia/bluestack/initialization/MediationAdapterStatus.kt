package com.zalnelia.bluestack.initialization

/**
 * Class that holds initialization status information of a mediation adapter.
 */
data class MediationAdapterStatus(val name: String, val state: AdapterState, val description: String = "") {
    /**
     * toAdapterState folds every adapter state other than READY into NOT_READY.
     */
    enum class AdapterState {
        READY,
        NOT_READY
    }
}
