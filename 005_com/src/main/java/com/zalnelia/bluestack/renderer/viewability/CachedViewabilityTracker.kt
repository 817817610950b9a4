package com.zalnelia.bluestack.renderer.viewability

class CachedViewabilityTracker(private val impressionManager: ViewabilityTracker) {
    private var lastResult: ViewabilityResult? = null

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

        impressionManager.startTracking(viewCheckIntervalMs, object : ViewabilityCallback {
            override fun onResult(viewabilityTrackResult: ViewabilityResult) {
                lastResult = viewabilityTrackResult
                viewabilityTrackListener.onResult(viewabilityTrackResult)
            }
        })
    }
}
