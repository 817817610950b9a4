package com.zalnelia.bluestack

import android.content.Context

/**
 * A class exposing static helpers to set the user's privacy choices used by the SDK.
 */

class PrivacySettings {

    /**
     * Both setters write to the single PrivacyPreferences cached by DependencyProvider, so a
     * choice made here applies to every later caller.
     */
    companion object {
        /**
         * Sets whether the user has opted out.
         *
         * @param isUserOptOut if the user has opted out or not.
         */
        @JvmStatic
        fun setIsUserOptOut(isUserOptOut: Boolean, context: Context) {
            DependencyProvider.getPrivacySettings().setUserOptOut(isUserOptOut, context)
        }

        /**
         * Sets whether the user is age restricted.
         *
         * @param isAgeRestrictedUser if user is age restricted or not.
         */
        @JvmStatic
        fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean, context: Context) {
            DependencyProvider.getPrivacySettings().setAgeRestricted(isAgeRestrictedUser, context)
        }
    }
}
