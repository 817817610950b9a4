/*
 * Exposes a companion create call that builds a ViewabilityTracker for the given view, settings
 * and event forwarder.
 */
package com.zalnelia.bluestack.renderer.viewability

import android.view.View
import com.zalnelia.bluestack.renderer.AdCreativeEventForwarder
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings

internal abstract class ViewabilityTrackerFactory {
    companion object {
        /**
         * Each call builds a new tracker and caches nothing; CachedViewabilityTracker can wrap one
         * to share results.
         */
        fun create(
            target: View,
            viewabilitySettings: AdViewabilitySettings,
            adCreativeEventPublisher: AdCreativeEventForwarder,
        ): ViewabilityTracker = ViewabilityTracker(target, viewabilitySettings, adCreativeEventPublisher)
    }
}
