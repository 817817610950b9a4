package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.initialization.SdkInitializer

object MobileAds {
    private var initializer = SdkInitializer()

    @JvmStatic
    val isInitialized: Boolean
        /**
         * Checks if SDK has been initialized or not.
         *
         * @returns [Boolean] that returns true if SDK is already initialized. False otherwise.
         */
        get() = initializer.isInitialized

    /**
     * Initializes the SDK.
     *
     * @param context An [Context] for initializing the SDK.
     * @param appId   An [String] to configure the SDK with the appId
     * @param initializationListener Ad InitializationListener
     */
    fun initialize(
        context: Context,
        appId: String,
        initializationListener: InitializationListener
    ) {
        // The listener is set before start() so it is already in place for any callback made
        // during start.
        initializer.listener = initializationListener
        initializer.start(context, appId)
    }

    val initializationStatus: SDKInitializationStatus
        /**
         * Returns the status of SDK initialization
         *
         * @returns [SDKInitializationStatus] with status of SDK initialization.
         */
        get() = initializer.initializationStatus

    /**
     * Sets the SDK to run in debug mode.
     *
     * @param enabled [Boolean] parameter to decide if debug mode is to be enabled or not.
     */
    fun setDebugModeEnabled(enabled: Boolean) {
        AdsFactory.setDebugModeEnabled(enabled)
    }

    /**
     * Keep this literal equal to the version SdkConfig writes into preferences.
     */
    val version: String
        /**
         * Returns the version of the Ad SDK
         *
         * @return The adSDK's version string.
         */
        get() = "6.0.9"

    /**
     * Swaps the initializer; isInitialized and initializationStatus read from the new one
     * afterwards, but state held by the old one is not carried over.
     */
    @VisibleForTesting
    fun setInitializer(initializer: SdkInitializer) {
        this.initializer = initializer
    }
}
