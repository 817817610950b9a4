package com.zalnelia.bluestack.internal.initialization

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class ReInitializer {

    companion object {
        private const val TAG = "ReInitializer"

        /**
         * Reinitializes the SDK with a new app ID and context.
         *
         * @param context Application context.
         * @param appId   New application ID.
         */
        @JvmStatic
        fun reinitialize(context: Context, appId: String) {
            // An empty app id stops here before any fetch, and the caller only sees the log line.
            if (appId.isEmpty()) {
                DebugLog.e(TAG, "AppId can't be empty.")
                return
            }
            // A new, unscoped scope: the call returns at once, and nothing cancels the fetch.
            CoroutineScope(Dispatchers.Default).launch {
                // Fetch the dispatcher config based on the new app ID

                val dispatcherConfigResult =
                    DependencyProvider.getDispatcherConfigRepository(context).loadCachedConfig(appId, context)
                // Full initialization then runs on a Default dispatcher thread.
                dispatcherConfigResult.onSuccess { config -> BluestackInitializer.initialize(context, appId, config, StatusLogger()) }
                // On failure the stored dispatcher config is left unchanged.
                dispatcherConfigResult.onFailure { error -> DebugLog.e(TAG, "Failed to re-initialize sdk: ${error.message}") }
            }
        }
    }
}
