/*
 * Drives one full-screen ad display. render asks FullScreenAdRenderer for a wrapper, adds the
 * wrapped creative to the FullscreenAdView, starts the creative and viewability tracking, and
 * schedules the auto-close timer. The first request to show the close button also emits the
 * ImpressionEvent; later requests are ignored. A user's requestClose only shows the button once
 * any renderer countdown has finished. release tears down the renderer, tracker and timer.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.view.View
import com.zalnelia.bluestack.renderer.AdCreativeEventForwarder
import com.zalnelia.bluestack.renderer.AdCreativeEventSource
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.ImpressionEvent
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeLifecycle
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTracker
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTrackerFactory
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer
import com.zalnelia.bluestack.util.TaskScheduler

internal class FullscreenAdPresenter(
    private val adCreativeModel: AdCreativeModel,
    private val adCreativeEventPublisher: AdCreativeEventForwarder,
    private val adCreative: AdCreative,
    private val fullscreenAdView: FullscreenAdView
) : CloseableContainer.CountDownListener {

    private var viewabilityTracker: ViewabilityTracker? = null
    private var countDownTimer: TaskScheduler? = TaskScheduler.create()
    /**
     * Starts true, so requestClose works at once when the renderer runs no countdown; render sets
     * it to false only while a countdown is running.
     */
    private var countDownFinished = true
    private var closeShown = false
    private var renderedAd: FullScreenAdRenderer? = null

    private fun attachViewability(view: View) {
        // Replaces any earlier tracker without disposing it, so render is meant to run once per
        // presenter.
        viewabilityTracker =
            ViewabilityTrackerFactory.create(
                view,
                adCreativeModel.viewabilitySettings,
                adCreativeEventPublisher,
            )
    }

    private fun scheduleCloseButton() {
        // When auto-close is disabled, nothing is scheduled and the button appears only through
        // the header callback or requestClose.
        if (adCreativeModel.autoClose.isEnabled) {
            countDownTimer?.schedule(
                adCreativeModel.autoClose.delay,
                object : TaskScheduler.Task {
                    override fun run() {
                        showCloseButton()
                    }
                },
            )
        }
    }

    private fun showCloseButton() {
        // This guard makes the impression event fire at most once, whichever path shows the button
        // first.
        if (closeShown) {
            return
        }
        closeShown = true
        adCreativeEventPublisher.emit(ImpressionEvent(AdCreativeEventSource(adCreative.view)))
        fullscreenAdView.showCloseButton()
    }

    private fun isCloseBlocked(): Boolean {
        return false
    }

    fun render() {
        val context = fullscreenAdView.getContext()
        val creativeRenderer = FullScreenAdRenderer.createRenderer(context, adCreativeModel)
        // The wrapper's onClose callback, for example a tap on the header bar, shows the close
        // button; it does not dismiss the ad.
        val creativeView = creativeRenderer.wrapView(adCreative.view) {
            showCloseButton()
        }
        fullscreenAdView.addView(creativeView)
        fullscreenAdView.show()

        if (adCreative is AdCreativeLifecycle) {
            adCreative.start()
        }

        attachViewability(creativeView)
        scheduleCloseButton()
        adCreativeEventPublisher.startForwarding()

        // Only renderers that also implement FullscreenCloseStrategy run a countdown; others leave
        // countDownFinished at true.
        if (!isCloseBlocked() && creativeRenderer is FullscreenCloseStrategy) {
            countDownFinished = false
            creativeRenderer.startCountdown(adCreativeModel.closeButton.closeAppearanceDelay) { onCountDownFinish() }
        }
        // Kept so that release can call destroy on the renderer that built the view.
        renderedAd = creativeRenderer
    }

    override fun onCountDownFinish() {
        countDownFinished = true
    }

    fun requestClose() {
        if (countDownFinished) {
            showCloseButton()
        }
    }

    /**
     * Setting countDownFinished to false makes any later requestClose do nothing, and clearing
     * countDownTimer stops any further scheduling.
     */
    fun release() {
        renderedAd?.destroy()
        renderedAd = null
        viewabilityTracker?.dispose()
        viewabilityTracker = null
        countDownTimer?.cancel()
        countDownTimer = null
        countDownFinished = false
    }
}
