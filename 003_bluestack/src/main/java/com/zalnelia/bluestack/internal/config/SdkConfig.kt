package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.util.AdSharedPreferences

internal abstract class SdkConfig {
    companion object {
        /**
         * Stores the current SDK version and the app id in the preferences.
         */
        private fun writePreferences(preferences: AdSharedPreferences, appId: String) {
            // Same literal as MobileAds.version; change both together.
            preferences.setSDKVersion("6.0.9")
            preferences.setAppId(appId)
        }

        /**
         * Writes the SDK preferences for the given app id.
         */
        fun write(
            dispatcherConfig: DispatcherConfig,
            adSharedPreferences: AdSharedPreferences,
            appId: String
        ) {
            // Only the version and app id reach preferences.
            writePreferences(adSharedPreferences, appId)
        }
    }
}
