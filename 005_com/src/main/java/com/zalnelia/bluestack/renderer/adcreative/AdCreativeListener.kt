package com.zalnelia.bluestack.renderer.adcreative

import android.view.View

/**
 * The container that shows a creative's view.
 */
interface AdCreativeListener {
    fun addCreativeView(view: View)
}
