/*
 * Derives banner sizes in pixels from an optional Frame given in dp: a height scaled from the ad's
 * aspect ratio, and a width taken from the frame. Both helpers convert dp through SDKUtils and can
 * return -2.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.SDKUtils
import com.equativ.displaysdk.model.SASAdInfo
import kotlin.jvm.JvmStatic

object EquativUtils {

    @JvmStatic
    fun calculatePreferredBannerHeightInPX(
        context: Context,
        sasAdInfo: SASAdInfo,
        frame: Frame?,
    ): Int {
        var preferredHeightInPX = SDKUtils.convertDpToPixel(50f, context).toInt()
        val aspectRatio = sasAdInfo.aspectRatio

        // Ensure aspectRatio is not null to avoid NullPointerExceptions
        val aspectRatioValue = aspectRatio ?: 7.0 // Default to 7.0 if null

        // A negative ratio gives -2; a ratio of exactly 0 keeps the 50 dp default.
        if (aspectRatioValue < 0) {
            preferredHeightInPX = -2
        } else {
            if (aspectRatioValue > 0) {
                var width: Int? = null
                // A frame width of 0 or less falls back to the screen width in pixels.
                if (frame != null && frame.width > 0) {
                    width = SDKUtils.convertDpToPixel(frame.width.toFloat(), context).toInt()
                }
                if (width == null) {
                    width = context.resources.displayMetrics.widthPixels
                }
                // Truncated: a 360 dp frame at density 2 is 720 px, and ratio 7.0 gives 102 px.
                preferredHeightInPX = (width / aspectRatioValue).toInt() // Compute final height
            }
        }

        return preferredHeightInPX
    }

    @JvmStatic
    fun calculateBannerWidthFromFrameInPx(
        frame: Frame?,
        context: Context,
    ): Int {
        // A null frame counts as width 0, which leads to -2.
        val frameWidth = frame?.let { frame.width } ?: 0

        val preferredWidthInPixel = if (frameWidth > 0) {
            SDKUtils.convertDpToPixel(frameWidth.toFloat(), context).toInt()
        } else {
            -2 // Default width if no frame width is provided
        }

        return preferredWidthInPixel
    }
}
