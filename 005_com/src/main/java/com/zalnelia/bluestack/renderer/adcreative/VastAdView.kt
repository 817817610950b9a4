package com.zalnelia.bluestack.renderer.adcreative

import android.view.View

/**
 * A view that plays a VAST creative once started and reports to its VastAdViewListener.
 */
interface VastAdView {
    fun start()

    fun setVASTAdViewListener(listener: VastAdViewListener)

    fun getView(): View

    fun destroy()
}
