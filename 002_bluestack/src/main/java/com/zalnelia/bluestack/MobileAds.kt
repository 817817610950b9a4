/*
 * Exposes the SDK's public entry points as static-style calls, sending initialization and its
 * status to one replaceable SdkInitializer and the debug-mode switch to AdsFactory.
 */
package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.initialization.SdkInitializer

object MobileAds {
    private var initializer: SdkInitializer = SdkInitializer()

    @JvmStatic
    fun isInitialized(): Boolean {
        return initializer.isInitialized()
    }

    /**
     * The listener is set before initialize runs so that it is already in place when the
     * initializer reports its result.
     */
    fun initialize(context: Context, appId: String, initializationListener: InitializationListener) {
        initializer.setListener(initializationListener)
        initializer.initialize(context, appId)
    }

    fun getInitializationStatus(): SDKInitializationStatus {
        return initializer.getStatus()
    }

    fun setDebugModeEnabled(enabled: Boolean) {
        AdsFactory.setDebugModeEnabled(enabled)
    }

    fun getVersion(): String {
        return "6.1.3"
    }

    @VisibleForTesting
    fun setInitializer(initializer: SdkInitializer) {
        this.initializer = initializer
    }
}
