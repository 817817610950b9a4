/*
 * Maps a companion ad from the perf vast util model to the renderer's model, passing width, height
 * and click-through URL unchanged and converting the resource and both tracker lists.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration

internal class CompanionAdConverter() {
    /**
     * The parameter type is fully qualified because the imported renderer class has the same
     * simple name.
     */
    fun convert(companionAdConfiguration: com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration): CompanionAdConfiguration {
        val vastTrackerConverter = VastTrackerConverter()
        return CompanionAdConfiguration(
            companionAdConfiguration.width, companionAdConfiguration.height,
            companionAdConfiguration.vastResource?.let { VastResourceConverter().convert(it) },
            companionAdConfiguration.clickThroughUrl,
            companionAdConfiguration.clickTrackers.map { x -> vastTrackerConverter.convert(x) },
            companionAdConfiguration.creativeViewTrackers.map { x -> vastTrackerConverter.convert(x) })
    }
}
