package com.zalnelia.bluestack.renderer.viewability

class CachedViewabilityTracker(private val viewabilityTracker: ViewabilityTracker) {
    private var lastResult: ViewabilityResult? = null
    private val pendingListeners = mutableListOf<ViewabilityCallback>()

    fun track(
        timeoutInSeconds: Int,
        viewabilityTrackListener: ViewabilityCallback,
    ) {
        val result = lastResult

        // Once a result has arrived, later calls replay it at once and never start tracking again,
        // whatever timeout they pass.
        if (result != null) {
            viewabilityTrackListener.onResult(result)
            return
        }

        // While tracking is already running, further listeners wait for the same result.
        pendingListeners.add(viewabilityTrackListener)
        if (pendingListeners.size > 1) {
            return
        }

        viewabilityTracker.startTracking(timeoutInSeconds, object : ViewabilityCallback {
            override fun onResult(viewabilityTrackResult: ViewabilityResult) {
                lastResult = viewabilityTrackResult
                val listeners = pendingListeners.toList()
                pendingListeners.clear()
                listeners.forEach { it.onResult(viewabilityTrackResult) }
            }
        })
    }
}
