/*
 * Keeps in-memory opt-out and age-restriction flags mirrored from AdSharedPreferences.
 * loadPreferences reads both stored values into memory. Each setter writes to the store first and
 * changes its cached flag only when that write returns true.
 */
package com.zalnelia.bluestack.privacy

import android.content.Context
import com.zalnelia.bluestack.util.AdSharedPreferences

class PrivacyPreferences {
    private var optedOut: Boolean = false
    private var ageRestricted: Boolean = false

    fun isOptedOut(): Boolean {
        return optedOut
    }

    fun setUserOptOut(value: Boolean, context: Context) {
        // A false result from the store leaves the cached flag unchanged.
        if (AdSharedPreferences.newInstance(context).setIsUserOptOut(value)) optedOut = value
    }

    fun isAgeRestricted(): Boolean {
        return ageRestricted
    }

    fun setAgeRestricted(value: Boolean, context: Context) {
        if (AdSharedPreferences.newInstance(context).setIsAgeRestrictedUser(value))
            ageRestricted = value
    }

    /**
     * Privacy mode: the user opted out or is age restricted, so personal data is not sent.
     */
    fun isPrivacyModeOn(): Boolean {
        return optedOut || ageRestricted
    }

    fun loadPreferences(context: Context) {
        val pref = AdSharedPreferences.newInstance(context)
        optedOut = pref.isUserOptOut()
        ageRestricted = pref.isAgeRestrictedUser()
    }
}
