package com.zalnelia.bluestack.initialization

/**
 * Interface is used by SDK to signal back the initialization status.
 */
interface InitializationListener {

    /**
     * This is the callback method called after SDK initialization attempt.
     * @param status Initialization status of the SDK.
     */
    fun onInitialized(status: SDKInitializationStatus)
}
