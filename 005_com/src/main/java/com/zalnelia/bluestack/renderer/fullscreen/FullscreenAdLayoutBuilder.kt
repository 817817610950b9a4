/*
 * Builds the app-open style wrapper around an ad creative as a vertical stack. The stack holds a
 * semi-transparent root, a rounded header bar with icon, app name, action text and arrow, a 4dp
 * gap, and a white rounded card. The card holds the ad tag badge, the creative and a bottom
 * spacer. wrapView creates the whole tree on each call and keeps the root so that destroy can
 * later empty it. Tapping anywhere on the header bar invokes the onClose callback given to
 * wrapView.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.zalnelia.bluestack.R
import com.zalnelia.bluestack.mediation.AppOpenAdConfiguration
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.util.DrawableUtils
import com.zalnelia.bluestack.util.SDKUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Arrange header bar and content column with a flexible layout
 */
class FullscreenAdLayoutBuilder(private val context: Context, private val header: AppOpenAdHeader) : FullScreenAdRenderer {

    /**
     * Root returned by the latest wrapView call; null before the first call and after destroy.
     */
    private var adContainer: LinearLayout? = null

    /**
     * The bar's height comes from appHeader.headerViewHeightInDP, converted to pixels. An 80dp
     * start margin leaves it covering only part of the width from the start side.
     */
    private fun createHeaderBar(context: Context, appHeader: AppOpenAdHeader, onClose: () -> Unit): RelativeLayout {
        val headerBar =
            RelativeLayout(context).apply {
                layoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        SDKUtils.convertDpToPixel(appHeader.headerViewHeightInDP.toFloat(), context).toInt(),
                    ).apply {
                        marginStart = SDKUtils.convertDpToPixel(80f, context).toInt()
                        topMargin = SDKUtils.convertDpToPixel(8f, context).toInt()
                    }

                gravity = android.view.Gravity.CENTER_VERTICAL

                // Only the start-side corners are rounded; the color keeps its default
                background = DrawableUtils.createRoundedDrawable(
                    context,
                    topLeftRadiusInDP = 20f,
                    bottomLeftRadiusInDP = 20f,
                )
            }

        // The arrow is built before the subtitle, and the subtitle before the title, because each
        // later view's layout rules refer to the generated id of an earlier one.
        val iconView = createAppIcon(context)
        val forwardIconView = createForwardArrow(context)
        val subtitleView = createSubtitleView(context, forwardIconView)
        val titleView = createTitleView(context, iconView, subtitleView)

        headerBar.addView(iconView)
        headerBar.addView(titleView)
        headerBar.addView(forwardIconView)
        headerBar.addView(subtitleView)

        // The click listener is on the whole bar, so a tap on any child that does not handle
        // clicks itself also triggers onClose.
        headerBar.setOnClickListener { onClose() }

        return headerBar
    }

    /**
     * Produces a 16dp square icon pinned to the start edge and centered vertically.
     */
    private fun createAppIcon(context: Context): View {
        val appIcon =
            ImageView(context).apply {
                id = View.generateViewId()
                // A transparent placeholder is shown until Glide finishes loading header.appIcon
                // into this view.
                setImageResource(android.R.color.transparent)

                layoutParams =
                    RelativeLayout.LayoutParams(
                        SDKUtils.convertDpToPixel(16f, context).toInt(),
                        SDKUtils.convertDpToPixel(16f, context).toInt(),
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_START)
                        marginStart = SDKUtils.convertDpToPixel(16f, context).toInt()
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }

                scaleType = ImageView.ScaleType.CENTER_INSIDE

                contentDescription = "App icon"

                // Glide's RoundedCorners radius is in pixels, not dp, so the 10 is not scaled by
                // screen density.
                Glide.with(context)
                    .load(header.appIcon)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(10),
                    )
                    .into(this)
            }
        return appIcon
    }

    /**
     * Places the app name between the icon and the subtitle, so a long name is cut with an
     * ellipsis instead of overlapping the action text.
     */
    private fun createTitleView(context: Context, iconView: View, subtitleView: View): View {
        val titleView =
            TextView(context).apply {
                text = header.appName
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setTextColor(Color.BLACK)

                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // Each horizontal rule is set in both its left/right and start/end forms, so
                    // placement holds in left-to-right and right-to-left layouts.
                    addRule(RelativeLayout.RIGHT_OF, iconView.id)
                    addRule(RelativeLayout.END_OF, iconView.id)
                    addRule(RelativeLayout.LEFT_OF, subtitleView.id)
                    addRule(RelativeLayout.START_OF, subtitleView.id)
                    marginStart = SDKUtils.convertDpToPixel(16f, context).toInt()
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }
        return titleView
    }

    /**
     * Produces a 14dp arrow pinned to the end edge with 16dp of space after it; the subtitle is
     * anchored to its id.
     */
    private fun createForwardArrow(context: Context): View {
        val forwardIcon =
            ImageView(context).apply {
                id = View.generateViewId()
                setImageResource(R.drawable.arrow_forward_24px)

                layoutParams =
                    RelativeLayout.LayoutParams(
                        SDKUtils.convertDpToPixel(14f, context).toInt(),
                        SDKUtils.convertDpToPixel(14f, context).toInt(),
                    ).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_END)
                        marginStart = SDKUtils.convertDpToPixel(14f, context).toInt()
                        marginEnd = SDKUtils.convertDpToPixel(16f, context).toInt()
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                contentDescription = "Forward"
            }
        return forwardIcon
    }

    private fun createSubtitleView(context: Context, forwardIcon: View): View {
        // Uses the AppCompat borderless button style attribute for the text view's default look.
        val subtitleView =
            TextView(context, null, androidx.appcompat.R.attr.borderlessButtonStyle).apply {
                id = View.generateViewId()
                text = header.actionText
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                // Turns off all caps, which a button style can turn on, so the action text keeps
                // the casing given in header.actionText.
                isAllCaps = false

                setTextColor(Color.DKGRAY)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)

                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    addRule(RelativeLayout.LEFT_OF, forwardIcon.id)
                    addRule(RelativeLayout.START_OF, forwardIcon.id)
                    marginStart = SDKUtils.convertDpToPixel(16f, context).toInt()
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }
        return subtitleView
    }

    /**
     * Stacks the badge, the creative and a spacer vertically inside the rounded card.
     */
    private fun createContentColumn(context: Context, creativeView: View, adTagView: View): LinearLayout {
        val contentColumn =
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                addView(adTagView)

                // A height of 0 with weight 1 gives the creative all the vertical space left after
                // the badge and the spacer are measured.
                val creativeParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply { weight = 1f }
                addView(creativeView, creativeParams)

                // AppOpenAdConfiguration.Defaults.defaultSize is read as dp here and converted in
                // createSpacer; the same value is also the card's corner radius in wrapView.
                val initialCloseButtonHeight = AppOpenAdConfiguration.Defaults.defaultSize
                val bottomSpacer = createSpacer(context, initialCloseButtonHeight, Color.TRANSPARENT)
                addView(bottomSpacer)
            }
        return contentColumn
    }

    /**
     * Wraps the ad tag label in a full-width frame whose height is appHeader.adTagViewHeightInDP.
     * The label itself wraps its text and sits 4dp in from the start and top.
     */
    private fun createBadgeView(context: Context, appHeader: AppOpenAdHeader): FrameLayout {
        val fragmentLayout =
            FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    SDKUtils.convertDpToPixel(appHeader.adTagViewHeightInDP.toFloat(), context).toInt(),
                )
            }

        val adTagView =
            TextView(context).apply {
                id = View.generateViewId()
                text = appHeader.adTag
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                setTextColor(ContextCompat.getColor(context, android.R.color.white))

                // A 20dp radius on all four corners makes a grey pill behind the white label text.
                background = DrawableUtils.createRoundedDrawable(
                    context,
                    argb = Color.parseColor("#999999"),
                    topLeftRadiusInDP = 20f,
                    topRightRadiusInDP = 20f,
                    bottomLeftRadiusInDP = 20f,
                    bottomRightRadiusInDP = 20f,
                )

                // The relative form of padding puts the 8dp horizontal inset on the start and end
                // sides, not fixed left and right.
                setPaddingRelative(
                    SDKUtils.convertDpToPixel(8f, context).toInt(),
                    SDKUtils.convertDpToPixel(1f, context).toInt(),
                    SDKUtils.convertDpToPixel(8f, context).toInt(),
                    SDKUtils.convertDpToPixel(1f, context).toInt(),
                )

                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    marginStart = SDKUtils.convertDpToPixel(4f, context).toInt()
                    topMargin = SDKUtils.convertDpToPixel(4f, context).toInt()
                }
            }

        fragmentLayout.addView(adTagView)

        return fragmentLayout
    }

    /**
     * Wraps the given view in a white frame whose corners all use cornerRadius dp.
     */
    private fun createRoundedContainer(context: Context, view: View, cornerRadius: Float): View {
        val container =
            FrameLayout(context).apply {
                // These params are replaced by the explicit ones that wrapView passes to addView.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                background = DrawableUtils.createRoundedDrawable(
                    context,
                    argb = Color.WHITE,
                    topLeftRadiusInDP = cornerRadius,
                    topRightRadiusInDP = cornerRadius,
                    bottomLeftRadiusInDP = cornerRadius,
                    bottomRightRadiusInDP = cornerRadius,
                )

                // Clipping to the outline taken from the rounded background keeps the creative's
                // own drawing inside the rounded corners.
                clipToOutline = true

                addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
        return container
    }

    /**
     * Height is in dp and converted to pixels; the width always matches the parent.
     */
    private fun createSpacer(context: Context, height: Float, color: Int): View {
        val spacer =
            View(context).apply {
                setBackgroundColor(color)

                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    SDKUtils.convertDpToPixel(height, context).toInt(),
                )
            }
        return spacer
    }

    /**
     * Called once per display; each call builds a new tree and replaces the stored root. The order
     * of the addView calls sets the top-to-bottom order: header, gap, then the card.
     */
    override fun wrapView(adCreativeView: View, onClose: () -> Unit): View {
        val rootContainer =
            LinearLayout(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                orientation = LinearLayout.VERTICAL
            }

        val headerBar = createHeaderBar(context, header, onClose)
        rootContainer.addView(headerBar)

        val spacer = createSpacer(context, 4f, Color.TRANSPARENT)
        rootContainer.addView(spacer)

        val badgeView = createBadgeView(context, header)
        val contentColumn = createContentColumn(context, adCreativeView, badgeView)
        val contentContainer =
            createRoundedContainer(
                context,
                contentColumn,
                AppOpenAdConfiguration.Defaults.defaultSize,
            )
        // MATCH_PARENT as the card's height lets it fill whatever height the header and the gap
        // leave over.
        rootContainer.addView(contentContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))

        // The alpha is 0.2 × 255 = 51, a light black tint behind the header and the card.
        rootContainer.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, (0.2f * 255).toInt()))

        adContainer = rootContainer
        return rootContainer
    }

    /**
     * Detaches every child, including the caller's creative view, and forgets the root; calling it
     * again or before wrapView does nothing.
     */
    override fun destroy() {
        adContainer?.removeAllViews()
        adContainer = null
    }
}
