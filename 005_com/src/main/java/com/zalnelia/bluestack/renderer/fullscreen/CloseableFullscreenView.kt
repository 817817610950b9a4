/*
 * Puts the ad creative inside a supplied CloseableContainer at full size and passes the
 * container's close and countdown callbacks on to the caller; destroy only detaches the children,
 * so the container itself can still be used.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.view.View
import android.view.ViewGroup
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer

internal class CloseableFullscreenView(private val closeableContainer: CloseableContainer) : FullscreenCloseStrategy {

    override fun createView(adCreativeView: View, onClose: () -> Unit): View {
        closeableContainer.setOnCloseListener { onClose() }
        // The creative fills the container in both directions, and the same container instance is
        // returned as the root view.
        closeableContainer.addView(adCreativeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return closeableContainer
    }

    override fun destroy() {
        closeableContainer.removeAllViews()
    }

    override fun startCountdown(countdownMillis: Int, onCountDownFinish: () -> Unit) {
        closeableContainer.startCountDown(countdownMillis) { onCountDownFinish() }
    }
}
