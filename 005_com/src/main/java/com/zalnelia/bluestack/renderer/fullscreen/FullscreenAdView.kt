package com.zalnelia.bluestack.renderer.fullscreen

import android.content.Context
import android.view.View

/**
 * The screen a [FullscreenAdPresenter] draws into (the [AdActivity]).
 */
interface FullscreenAdView {
    fun getContext(): Context

    /**
     * Sets the view as the whole content.
     */
    fun addView(view: View)

    fun close()

    fun installInsetsListener()

    /**
     * Shows the added view, kept clear of the system bars and cutouts.
     */
    fun show() = installInsetsListener()

    /**
     * The user (or the auto-close timer) closed the ad: the screen goes away.
     */
    fun showCloseButton() = close()
}
