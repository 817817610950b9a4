package com.zalnelia.bluestack.renderer.viewability

class CachedViewabilityTracker(private val impressionManager: ViewabilityTracker) {
    private var lastResult: ViewabilityResult? = null
    private val pendingListeners = mutableListOf<ViewabilityCallback>()

    fun track(
        viewCheckIntervalMs: Int,
        viewabilityTrackListener: ViewabilityCallback,
    ) {
        val result = lastResult

        // Once a result has arrived, later calls replay it at once and never start tracking again,
        // whatever interval they pass.
        if (result != null) {
            viewabilityTrackListener.onResult(result)
            return
        }

        // While tracking is already running, further listeners wait for the same result.
        pendingListeners.add(viewabilityTrackListener)
        if (pendingListeners.size > 1) {
            return
        }

        impressionManager.startTracking(viewCheckIntervalMs, object : ViewabilityCallback {
            override fun onResult(viewabilityTrackResult: ViewabilityResult) {
                lastResult = viewabilityTrackResult
                val listeners = pendingListeners.toList()
                pendingListeners.clear()
                listeners.forEach { it.onResult(viewabilityTrackResult) }
            }
        })
    }
}
