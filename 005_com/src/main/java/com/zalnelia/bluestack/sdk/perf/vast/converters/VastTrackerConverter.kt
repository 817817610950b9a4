/*
 * Creates a tracker with the same identifier and URL, then calls setTracked only when the input
 * was already tracked, so a tracker that has already fired stays marked.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastTracker

internal class VastTrackerConverter {
    fun convert(input: VastTracker): com.zalnelia.bluestack.renderer.vast.config.VastTracker {
        val output = com.zalnelia.bluestack.renderer.vast.config.VastTracker(
            identifier = input.identifier,
            url = input.url,
        )
        if (input.isTracked) {
            output.setTracked()
        }
        return output
    }
}
