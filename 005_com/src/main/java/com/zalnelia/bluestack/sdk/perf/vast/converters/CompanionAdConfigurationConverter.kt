/*
 * Builds a new companion ad configuration from an input one. Width, height and click-through URL
 * are copied as they are, and the optional resource goes through VastResourceConverter only when
 * present. Every click and creative-view tracker is mapped through one VastTrackerConverter.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration
import com.zalnelia.bluestack.renderer.vast.config.VastTracker

internal class CompanionAdConfigurationConverter {
    fun convert(input: CompanionAdConfiguration): com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration {
        // One tracker converter is created per call and reused for both tracker lists.
        val trackerConverter = VastTrackerConverter()
        return com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration(
            input.width,
            input.height,
            input.resource?.let { VastResourceConverter().convert(it) },
            input.clickThroughUrl,
            input.clickTrackers.map { trackerConverter.convert(it as VastTracker) },
            input.creativeViewTrackers.map { trackerConverter.convert(it as VastTracker) },
        )
    }
}
