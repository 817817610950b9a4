package com.zalnelia.bluestack.internal.initialization

import android.content.Context
import android.os.Looper
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.AdsHelper
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.zalnelia.bluestack.trackings.TrackingsHandler
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.HandlerFactory

/**
 * Used only through its companion object as a static entry point; never instantiated.
 */
internal abstract class BluestackInitializer {

    companion object {

        /**
         * Handles the process of initializing the BlueStack SDK.
         *
         * @param context The application context.
         * @param dispatcherConfig The configuration applied to the SDK.
         */
        fun initialize(
            context: Context,
            appId: String,
            dispatcherConfig: DispatcherConfig,
            mediationAdapterInitializationListener: AdapterInitializationListener
        ) {

            // Stored before the other steps run, so the shared config is already replaced when the
            // factory, debugger and adapters start.
            DependencyProvider.dispatcherConfig = dispatcherConfig

            // Initialize the AdsFactory to load ads
            AdsFactory.initialize(context, appId)

            // Initiate with the shake debugger
            AdsHelper.setupShakeDebugger(context, dispatcherConfig)

            // Assign the global debug variable based on the debug flag in the dispatcher config
            applyDispatcherConfig(dispatcherConfig) // Enable or disable based on debug mode

            // Initialize trackings
            initTrackingOnMainThread(context)

            // Initialize mediation adapters
            DependencyProvider.getMediationAdaptersInitializer().startInitialization(context, dispatcherConfig.adapterInitConfigs, mediationAdapterInitializationListener)
        }

        /**
         * Applies configuration settings from DispatcherConfig to the SDK.
         *
         * @param dispatcherConfig Configuration object containing SDK settings.
         */
        private fun applyDispatcherConfig(dispatcherConfig: DispatcherConfig) {
            // Set debug event based on configuration
            DebugLog.setDebugEevent(dispatcherConfig.isDebug())
            // Update consent status in TrackingsHandler
            TrackingsHandler.getInstance().setConsent(dispatcherConfig.isDebug())
        }

        /**
         * post() defers the work even when already on the main thread, so mediation adapter
         * initialization below may start before trackings are initialized.
         */
        private fun initTrackingOnMainThread(context: Context) {
            // Trackings are initialized on the main thread.
            HandlerFactory.createHandler(Looper.getMainLooper()).post {
                TrackingsHandler.getInstance()
                    .initTrackings(context) // Initialize trackings with the main context
            }
        }
    }
}
