/*
 * Picks ImageView scale types for icons and cover images from a drawable's pixel size. It also
 * builds rectangle backgrounds whose per-corner radii are given in dp. The public scale-type
 * methods read width and height from a bitmap or a Glide GIF and pass them to the private
 * overloads. Any other drawable, or a size rule that does not match, yields null, meaning no scale
 * type is chosen.
 */
package com.zalnelia.bluestack.util

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

import androidx.annotation.ColorInt

import com.bumptech.glide.load.resource.gif.GifDrawable

/**
 * Utility for operations with drawables, such as scale type calculations and rounded backgrounds.
 */
object DrawableUtils {
    /**
     * Images taller than wide are fitted inside; otherwise only those wider than 130 px are
     * cropped to fill. For example, 200x100 gives CENTER_CROP, while 100x100 gives null.
     */
    private fun getIconScaleType(width: Int, height: Int): ImageView.ScaleType? {
        return if (height > width) ImageView.ScaleType.CENTER_INSIDE else if (width > 130) ImageView.ScaleType.CENTER_CROP else null
    }

    /**
     * Unlike icons, wide or square covers get null at any width; only covers taller than wide get
     * CENTER_INSIDE.
     */
    private fun getCoverImageScaleType(width: Int, height: Int): ImageView.ScaleType? {
        return if (height > width) ImageView.ScaleType.CENTER_INSIDE else null
    }

    fun getIconScaleType(drawable: Drawable): ImageView.ScaleType? {
        return when {
            (drawable is BitmapDrawable && drawable.bitmap != null) -> getIconScaleType(drawable.bitmap.width, drawable.bitmap.height)
            (drawable is GifDrawable) -> getIconScaleType(drawable.intrinsicWidth, drawable.intrinsicHeight)
            else -> null
        }
    }

    fun getCoverImageScaleType(drawable: Drawable): ImageView.ScaleType? {
        return when {
            (drawable is BitmapDrawable && drawable.bitmap != null) -> getCoverImageScaleType(drawable.bitmap.width, drawable.bitmap.height)
            (drawable is GifDrawable) -> getCoverImageScaleType(drawable.intrinsicWidth, drawable.intrinsicHeight)
            else -> null
        }
    }

    /**
     * This function provides a set of options for defining a [Drawable]
     * with rounded borders and customizable background color.
     */
    fun createRoundedDrawable(context: Context, @ColorInt argb: Int = -0x1,
                              topLeftRadiusInDP: Float = 0f,
                              topRightRadiusInDP: Float = 0f,
                              bottomLeftRadiusInDP: Float = 0f,
                              bottomRightRadiusInDP: Float = 0f
    ): GradientDrawable {

        // Each radius is multiplied by display density to get pixels, so 8 dp at density 2.0 gives
        // 16 px.
        val topLeftRadiusInPX = topLeftRadiusInDP * context.resources.displayMetrics.density
        val topRightRadiusInPX = topRightRadiusInDP * context.resources.displayMetrics.density
        val bottomLeftRadiusInPX = bottomLeftRadiusInDP * context.resources.displayMetrics.density
        val bottomRightRadiusInPX = bottomRightRadiusInDP * context.resources.displayMetrics.density

        val gradientDrawable = GradientDrawable()
            .apply {
                shape = GradientDrawable.RECTANGLE
                setColor(argb)
                // cornerRadii takes x and y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. Repeating each value gives circular corners.
                cornerRadii = floatArrayOf(
                    topLeftRadiusInPX,
                    topLeftRadiusInPX,
                    topRightRadiusInPX,
                    topRightRadiusInPX,
                    bottomRightRadiusInPX,
                    bottomRightRadiusInPX,
                    bottomLeftRadiusInPX,
                    bottomLeftRadiusInPX
                )
            }

        return gradientDrawable
    }

}
