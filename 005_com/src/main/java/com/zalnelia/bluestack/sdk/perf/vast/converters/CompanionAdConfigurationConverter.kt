package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration

internal class CompanionAdConfigurationConverter {
    /**
     * A missing resource stays null, and empty tracker lists become empty lists.
     */
    fun convert(input: CompanionAdConfiguration): com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration {
        // One tracker converter serves both the click and the creative-view lists.
        val trackerConverter = VastTrackerConverter()
        return com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration(
            width = input.width,
            height = input.height,
            resource = input.resource?.let { VastResourceConverter().convert(it) },
            clickThrough = input.clickThrough,
            clickTrackers = input.clickTrackers.map { trackerConverter.convert(it) },
            creativeViewTrackers = input.creativeViewTrackers.map { trackerConverter.convert(it) },
        )
    }
}
