package com.zalnelia.bluestack.internal

import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.internal.config.Placement

/**
 * Ends a placement's load once the placement timeout (milliseconds) has passed. The timer runs on
 * the main thread from start() until stop()/cancel(); when it fires, isTimedOut() turns true and
 * the registered callback hears onTimeOut().
 */
class PlacementTimeoutController(private val placement: Placement) {

    fun interface TimeoutCallback {
        fun onTimeOut()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = Runnable { fireTimeout() }
    private var callback: TimeoutCallback? = null
    @Volatile
    private var timedOut = false

    private fun fireTimeout() {
        timedOut = true
        callback?.onTimeOut()
    }

    /**
     * The callback told on timeout; a new one replaces the previous (the waterfall's current
     * adapter).
     */
    fun register(timeoutCallback: TimeoutCallback) {
        callback = timeoutCallback
    }

    /**
     * (Re)starts the timer from now and clears an earlier timeout.
     */
    fun start() {
        handler.removeCallbacks(timeoutTask)
        timedOut = false
        handler.postDelayed(timeoutTask, placement.timeoutInMillis)
    }

    /**
     * Stops the timer and forgets the callback; isTimedOut() keeps its value.
     */
    fun stop() {
        handler.removeCallbacks(timeoutTask)
        callback = null
    }

    fun cancel() = stop()

    fun isTimedOut(): Boolean = timedOut

    companion object {
        /**
         * A controller telling [timeoutCallback], or null when the placement has no timeout
         * above zero.
         */
        fun create(placement: Placement, timeoutCallback: TimeoutCallback): PlacementTimeoutController? {
            if (placement.timeoutInMillis <= 0) return null
            return PlacementTimeoutController(placement).apply { register(timeoutCallback) }
        }
    }
}
