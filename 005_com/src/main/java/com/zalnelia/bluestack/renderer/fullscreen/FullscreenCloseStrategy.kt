package com.zalnelia.bluestack.renderer.fullscreen

import android.view.View

/**
 * A renderer whose close control appears after a countdown; until the countdown ends a close
 * request (back key) is ignored.
 */
internal interface FullscreenCloseStrategy : FullScreenAdRenderer {
    fun createView(adCreativeView: View, onClose: () -> Unit): View

    fun startCountdown(countdownMillis: Int, onCountDownFinish: () -> Unit)

    override fun wrapView(viewToWrap: View, onClose: () -> Unit): View = createView(viewToWrap, onClose)
}
