package com.zalnelia.bluestack.renderer

import android.view.View

/**
 * Identifies the view that emitted an ad creative event.
 *
 * @param view  The event-emitting view.
 *
 * @suppress
 */
data class AdCreativeEventSource (
    val view: View
)
