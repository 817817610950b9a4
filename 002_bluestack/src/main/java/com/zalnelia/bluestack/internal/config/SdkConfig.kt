package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.util.AdSharedPreferences

/**
 * Stores the SDK version and the app id in the SDK's shared preferences.
 */
internal abstract class SdkConfig {

    companion object {

        /**
         * Overwrites both stored values on every call. The version saved is MobileAds.getVersion(),
         * the one the repository compares a cached config against.
         */
        private fun writeSdkPrefs(preferences: AdSharedPreferences, appId: String) {
            preferences.sdkVersion = MobileAds.getVersion()
            preferences.appId = appId
        }

        /**
         * @param dispatcherConfig Object that maps the configuration that the app will use.
         * @param adSharedPreferences Manager for general Zalnelia SharedPreferences storage.
         * @param appId App id of the SDK.
         */
        fun configure(
            dispatcherConfig: DispatcherConfig,
            adSharedPreferences: AdSharedPreferences,
            appId: String
        ) {
            writeSdkPrefs(adSharedPreferences, appId)
        }
    }
}
