package com.zalnelia.bluestack.util

import android.app.Activity
import android.os.Build
import android.view.WindowInsets

import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Provides helper functions to pull safe display values for
 * system bars and possible display cutout.
 */
object WindowInsetsHelper {
    /**
     * Get system bars (status bar, navigation bar) insets for the window, in pixels
     *
     * @param activity the activity to query
     * @return insets around the edges of the window, in pixels
     */
    fun getSystemBarInsets(activity: Activity): SystemBarInsets {
        val window = activity.window
        // Zero insets are the result when there is no window or no insets source yields a value.
        val insets: SystemBarInsets = SystemBarInsets.getEmpty()
        window ?: return insets

        val decorView = window.decorView

        // The compat root insets are null while the decor view is not attached. In that case the
        // platform API below is tried.
        val compatInsets: WindowInsetsCompat? = ViewCompat.getRootWindowInsets(decorView)
        compatInsets?.let {
            val systemBarsInsets: Insets = compatInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            return SystemBarInsets(systemBarsInsets.left, systemBarsInsets.top,
                systemBarsInsets.right, systemBarsInsets.bottom)
        }

        // WindowInsets.Type exists only from API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val r = decorView.rootWindowInsets
                ?.getInsets(WindowInsets.Type.systemBars())
            r?.let {
                return SystemBarInsets(r.left, r.top, r.right, r.bottom)
            }
        }

        return insets
    }

    /**
     * Representation of system bars (status bar, navigation bar) insets, in pixels.
     */
    data class SystemBarInsets(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        companion object {
            /**
             * One shared zero instance serves every caller. This is possible because the data
             * class is immutable.
             */
            private val EMPTY = SystemBarInsets(0, 0, 0, 0)
            fun getEmpty(): SystemBarInsets {
                return EMPTY
            }
        }
    }

    /**
     * Gets the display cutout insets from a window. These are used for functionally important parts of the display
     * such as the "notch" in many devices.
     *
     * @param activity to get the insets from
     * @return DisplayCutoutInsets if there is a display cutout, or zero-values if not.
     * If a display cutout is present, the values represent the safe insets in pixels.
     */
    fun getDisplayCutoutInsets(activity: Activity): DisplayCutoutInsets {
        val window = activity.window
        val insets: DisplayCutoutInsets = DisplayCutoutInsets.getEmpty()
        window ?: return insets

        val decorView = window.decorView

        val rwi = ViewCompat.getRootWindowInsets(decorView)
        // displayCutout is null when the device has no cutout or the insets are unavailable.
        // Either way the result falls back to the platform check, then to zeros.
        val displayCutout = rwi?.displayCutout
        displayCutout?.let {
            return DisplayCutoutInsets(
                displayCutout.safeInsetLeft, displayCutout.safeInsetTop,
                displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
        }

        // The platform displayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val rootInsets = decorView.rootWindowInsets
            rootInsets?.let {
                val rootDisplayCutout = rootInsets.displayCutout
                rootDisplayCutout?.let {
                    return DisplayCutoutInsets(
                            rootDisplayCutout.safeInsetLeft, rootDisplayCutout.safeInsetTop,
                            rootDisplayCutout.safeInsetRight, rootDisplayCutout.safeInsetBottom)
                }
            }
        }

        return insets
    }

    data class DisplayCutoutInsets(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        companion object {
            private val EMPTY =
                DisplayCutoutInsets(0, 0, 0, 0)
            fun getEmpty(): DisplayCutoutInsets {
                return EMPTY
            }
        }
    }
}
