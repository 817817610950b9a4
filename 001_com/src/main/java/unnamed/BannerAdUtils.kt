/*
 * Helpers for placing a banner ad over an activity. They map a top or bottom position code to a
 * gravity and compute the system-bar insets that the content view's padding does not already
 * cover. They also convert dp to pixels and build a hidden, transparent container plus
 * bottom-aligned layout params for the ad view.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

internal object BannerAdUtils {


    const val POSITION_TOP = 0
    const val POSITION_BOTTOM = 1

    /**
     * Any code other than POSITION_TOP or POSITION_BOTTOM throws IllegalArgumentException.
     */
    fun getLayoutGravityFromPositionCode(positionCode: Int): Int {
        return when (positionCode) {
            POSITION_TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            POSITION_BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            else -> throw IllegalArgumentException("Attempted to position ad with invalid ad position.")
        }
    }

    class Insets(var top: Int = 0, var bottom: Int = 0, var left: Int = 0, var right: Int = 0) {
        override fun toString(): String {
            return "top: $top, bottom: $bottom, left: $left, right: $right"
        }
    }

    fun getSafeInsets(activity: Activity): Insets {
        val insets = Insets()
        // Without a window or root insets, all four insets stay 0.
        val window = activity.window ?: return insets
        val root = window.decorView
        val rootWindowInsets = ViewCompat.getRootWindowInsets(root) ?: return insets

        val compatInsets = rootWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)

        // Account for the Unity margins (padding already consumed around the content view)
        val marginTop = contentParent?.paddingTop ?: 0
        val marginBottom = contentParent?.paddingBottom ?: 0
        val marginLeft = contentParent?.paddingLeft ?: 0
        val marginRight = contentParent?.paddingRight ?: 0

        // Each side subtracts the padding already applied to the content view, floored at 0. For
        // example, a 96 px top bar with 96 px padding gives 0.
        insets.top = (compatInsets.top - marginTop).coerceAtLeast(0)
        insets.left = (compatInsets.left - marginLeft).coerceAtLeast(0)
        val rootHeight = root.height
        val parentHeight = contentParent?.height ?: 0
        // Bottom is 0 when the root is taller than the content by at least the bar height minus
        // one pixel. For example, with root 2400, content 2274 and bar 126, 126 >= 125, so bottom
        // is 0.
        insets.bottom = if (rootHeight > 0 && parentHeight > 0 && (rootHeight - parentHeight) >= (compatInsets.bottom - 1)) {
            // do not account for gesture navigation, or when navigation bar is hidden
            0
        } else {
            (compatInsets.bottom - marginBottom).coerceAtLeast(0)
        }
        insets.right = (compatInsets.right - marginRight).coerceAtLeast(0)

        return insets
    }

    /**
     * Converts dip (device independent pixels) to pixel value
     *
     * @return pixels value for the provided dips
     */
    fun dpToPx(activity: Activity, dipValue: Float): Float {
        val resources = activity.resources
        // Half a dip is added before conversion, not after it, so at density 3 an input of 10
        // gives 31.5 rather than 30.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue + 0.5f,
            resources.displayMetrics
        )
    }

    fun createAdContainer(activity: Activity): RelativeLayout {
        val adContainer = RelativeLayout(activity)
        adContainer.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        adContainer.setBackgroundColor(Color.TRANSPARENT)
        // The container starts GONE and stays hidden until the caller changes its visibility.
        adContainer.visibility = View.GONE
        return adContainer
    }

    fun createAdViewLayoutParam(): RelativeLayout.LayoutParams {
        val rLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // These are full-width, wrap-height params pinned to the container's bottom and centred
        // horizontally.
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        return rLayoutParams
    }

}
