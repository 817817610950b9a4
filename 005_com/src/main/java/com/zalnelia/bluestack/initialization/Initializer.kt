package com.zalnelia.bluestack.initialization

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.initialization.BluestackInitializer
import com.zalnelia.bluestack.internal.initialization.AdapterInitializationListener
import com.zalnelia.bluestack.models.AdapterInitializationStatus
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler
import com.zalnelia.bluestack.trackings.TrackingsHandler
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Initializer is responsible for initializing the SDK.
 */
class Initializer(private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)) : AdapterInitializationListener {
    /**
     * Set once all expected adapters have reported. After that, initialize only replays the stored
     * status.
     */
    private var initialized = false

    /**
     * Obtains the initialization status synchronously.
     */
    var status: SDKInitializationStatus = SDKInitializationStatus()
        private set

    /**
     * Returns a boolean indicating whether the SDK is initialized.
     */
    val isInitialized: Boolean
        get() = initialized

    private var listener: InitializationListener? = null

    private fun initDependencies(context: Context) {
        TrackingsHandler.getInstance().clear()
        OMHandler.getInstance().init(context, false)
    }

    private fun allAdaptersReady(): Boolean {
        // False once initialized, so the listener is notified at most once even if adapters report
        // again.
        if (initialized) return false
        var ready = true
        // With no dispatcher config or an empty name list, the first adapter report completes
        // initialization.
        for (name in DependencyProvider.dispatcherConfig?.adMobNames ?: emptyList()) {
            // An adapter counts as ready once its name has reported, whatever its state. A
            // NOT_READY adapter still counts.
            if (!status.mediationAdapterStatusMap.containsKey(name)) {
                ready = false
                DebugLog.d(LOG_TAG, "Waiting for $name adapter to finish initialization")
                break
            }
        }
        return ready
    }

    private fun reportFailure(e: Exception) {
        DebugLog.e(LOG_TAG, "SDK failed to initialize: ${e.message}")
        listener?.onInitialized(
            SDKInitializationStatus(
                mapOf(
                    "mngPerf" to MediationAdapterStatus(
                        "mngPerf",
                        MediationAdapterStatus.AdapterState.NOT_READY,
                        e.message ?: ""
                    )
                )
            )
        )
    }

    /**
     * Sets a listener to be used for signaling back the initialization status.
     * @param initializationListener Listener to be invoked when the initialization finishes.
     */
    fun setListener(initializationListener: InitializationListener) {
        this.listener = initializationListener
    }

    /**
     * Used to initialize the SDK.
     * @param context Android context.
     * @param appId App ID of the application.
     */
    fun initialize(context: Context, appId: String) {
        // Checked before the initialized guard, so an empty id fails even after a successful
        // start.
        if (appId.isEmpty()) {
            reportFailure(Exception("AppId can't be empty."))
            return
        }
        DebugLog.d(LOG_TAG, "SDK initialization started.")
        DependencyProvider.getPrivacySettings().loadPreferences(context)

        if (initialized) {
            DebugLog.d(LOG_TAG, "SDK has already been initialized.")
            listener?.onInitialized(status)
            return
        }
        initDependencies(context)
        // Calls made before adapters finish reporting each launch another config fetch, since
        // initialized is still false.
        scope.launch {
            val dispatcherResult =
                DependencyProvider.getDispatcherConfigRepository(context).loadCachedConfig(appId, context)
            if (dispatcherResult.isSuccess) {
                BluestackInitializer.initialize(context, appId, dispatcherResult.getOrThrow(), this@Initializer)
            }
            // Only a failed fetch reaches here. Its message becomes the description of the mngPerf
            // entry, reported on the main thread as a success is.
            dispatcherResult.exceptionOrNull()?.let {
                Handler(Looper.getMainLooper()).post { reportFailure(Exception(it.message)) }
            }
        }
    }

    override fun onInitialized(status: AdapterInitializationStatus) {
        // Each report replaces the whole status, so it reflects only the latest adapter set.
        this.status = toSdkStatus(status)
        if (allAdaptersReady()) {
            DebugLog.d(LOG_TAG, "SDK initialization completed.")
            initialized = true
            listener?.onInitialized(this.status)
            // Cleared so later reports don't notify again. A replay needs setListener called again
            // first.
            listener = null
        }
    }

    private companion object {
        const val LOG_TAG = "Initializer"
    }
}
