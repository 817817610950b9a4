package com.zalnelia.bluestack.util

import android.app.Activity
import android.os.Build
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Utility class to retrieve system bar insets and display cutout information.
 */
object WindowInsetsHelper {

    /**
     * Data class representing display cutout insets.
     */
    data class DisplayCutoutInsets(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        companion object {
            val EMPTY = DisplayCutoutInsets(0, 0, 0, 0)
        }
    }

    /**
     * Data class representing system bar insets.
     */
    data class SystemBarInsets(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        companion object {
            val EMPTY = SystemBarInsets(0, 0, 0, 0)
        }
    }

    /**
     * Gets the display cutout insets for the given activity.
     * Display cutout represents areas like notches, punch-hole cameras, etc.
     *
     * @param activity The activity to get insets from
     * @return DisplayCutoutInsets containing the safe area insets, or empty insets if unavailable
     */
    fun getDisplayCutoutInsets(activity: Activity): DisplayCutoutInsets {
        // An activity without a window yields EMPTY.
        val window = activity.window ?: return DisplayCutoutInsets.EMPTY
        val decorView = window.decorView

        // Try modern WindowInsetsCompat first
        val compatInsets = ViewCompat.getRootWindowInsets(decorView)
        // Null when the view is not attached or the device has no cutout; either case falls
        // through to the native path.
        val displayCutout = compatInsets?.displayCutout
        if (displayCutout != null) {
            return DisplayCutoutInsets(
                left = displayCutout.safeInsetLeft,
                top = displayCutout.safeInsetTop,
                right = displayCutout.safeInsetRight,
                bottom = displayCutout.safeInsetBottom
            )
        }

        // Fallback to native WindowInsets for API 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Read directly from the platform so a cutout is still found when the compat wrapper
            // reports none.
            val nativeInsets = decorView.rootWindowInsets
            val nativeDisplayCutout = nativeInsets?.displayCutout
            if (nativeDisplayCutout != null) {
                return DisplayCutoutInsets(
                    left = nativeDisplayCutout.safeInsetLeft,
                    top = nativeDisplayCutout.safeInsetTop,
                    right = nativeDisplayCutout.safeInsetRight,
                    bottom = nativeDisplayCutout.safeInsetBottom
                )
            }
        }

        // Callers cannot tell "no cutout" apart from "insets unavailable": both are all zero.
        return DisplayCutoutInsets.EMPTY
    }

    /**
     * Gets the system bar insets (status bar + navigation bar) for the given activity.
     *
     * @param activity The activity to get insets from
     * @return SystemBarInsets containing the insets, or empty insets if unavailable
     */
    fun getSystemBarInsets(activity: Activity): SystemBarInsets {
        val window = activity.window ?: return SystemBarInsets.EMPTY
        val decorView = window.decorView

        // Try modern WindowInsetsCompat first
        val compatInsets = ViewCompat.getRootWindowInsets(decorView)
        // Returns as soon as compat insets exist, even when every side is zero; the native path
        // runs only when they are null.
        if (compatInsets != null) {
            // One Insets value covering status, navigation and caption bars together.
            val systemBars = compatInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            return SystemBarInsets(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom
            )
        }

        // Fallback to native WindowInsets for API 30+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // WindowInsets.Type and getInsets exist only from API 30, hence the R check above.
            val nativeInsets = decorView.rootWindowInsets
            if (nativeInsets != null) {
                val systemBars = nativeInsets.getInsets(WindowInsets.Type.systemBars())
                return SystemBarInsets(
                    left = systemBars.left,
                    top = systemBars.top,
                    right = systemBars.right,
                    bottom = systemBars.bottom
                )
            }
        }

        // All zero also when the decor view is not yet attached, so early calls under-report.
        return SystemBarInsets.EMPTY
    }

}
