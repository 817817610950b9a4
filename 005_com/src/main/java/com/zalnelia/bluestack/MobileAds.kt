package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.Initializer
import com.zalnelia.bluestack.initialization.SDKInitializationStatus

/**
 * Contains the methods used to initialize the SDK and to check its initialization status.
 *
 * This class also exposes the SDK version and enables or disables debug mode.
 */
object MobileAds {

    /**
     * Every call on this object delegates to the current initializer, which setInitializer can
     * replace.
     */
    private var initializer: Initializer = Initializer()

    /**
     * Returns whether or not Mobile Ads SDK has been initialized.
     */
    @JvmStatic
    fun isInitialized() = initializer.isInitialized

    /**
     * Initialize the Mobile Ads SDK.
     * Registers [initializationListener] and starts the initialization with the given
     * [context] and [appId].
     */
    fun initialize(context: Context, appId: String, initializationListener: InitializationListener) {
        // The listener is registered before initialize starts, so it is in place when
        // initialization reports back.
        initializer.setListener(initializationListener)
        initializer.initialize(context, appId)
    }

    /**
     * Returns the current initialization status of the Mobile Ads SDK.
     */
    fun getInitializationStatus() : SDKInitializationStatus = initializer.status

    /**
     * Debug mode is held by AdsFactory, not by this object.
     */
    fun setDebugModeEnabled(enabled: Boolean) {
        AdsFactory.setDebugModeEnabled(enabled)
    }

    fun getVersion(): String {
        return "6.0.7"
    }

    /**
     * After a swap, isInitialized and getInitializationStatus read only the new initializer.
     */
    @VisibleForTesting
    fun setInitializer(initializer: Initializer) {
        this.initializer = initializer
    }
}
