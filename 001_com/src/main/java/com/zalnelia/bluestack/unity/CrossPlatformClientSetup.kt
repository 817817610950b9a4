/*
 * Writes the string "true" under the IsCrossPlatformNativeAd key in the default shared
 * preferences, and does so on the UI thread.
 */
package com.zalnelia.bluestack.unity

import android.app.Activity
import androidx.preference.PreferenceManager

class CrossPlatformClientSetup(private val unityPlayerActivity: Activity) {
   private val IS_CROSS_PLATFORM_NATIVE_AD = "IsCrossPlatformNativeAd"

    fun setPlatformPref() = unityPlayerActivity.runOnUiThread {
        PreferenceManager.getDefaultSharedPreferences(unityPlayerActivity).edit()
            .putString(IS_CROSS_PLATFORM_NATIVE_AD, "true")
            .apply()
    }
}
