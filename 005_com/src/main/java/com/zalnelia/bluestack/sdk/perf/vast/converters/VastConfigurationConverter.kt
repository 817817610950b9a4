/*
 * Builds a fresh VAST configuration by creating an empty instance and filling it field by field
 * from the input. The fifteen event tracker lists all go through one shared VastTrackerConverter.
 * Absolute and fractional progress trackers use their own converters. Optional nested parts (media
 * file, both companion ads and verification) are converted only when present and otherwise stay
 * null. Scalar settings are copied unchanged.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration

internal class VastConfigurationConverter {

    fun convert(input: VastConfiguration): com.zalnelia.bluestack.renderer.vast.config.VastConfiguration {
        // Lists are filled with addAll, so an empty input list leaves the matching output list as
        // this new instance created it.
        val output = com.zalnelia.bluestack.renderer.vast.config.VastConfiguration()
        val trackerConverter = VastTrackerConverter()
        output.errorTrackers.addAll(input.errorTrackers.map { trackerConverter.convert(it) })
        output.clickTrackers.addAll(input.clickTrackers.map { trackerConverter.convert(it) })
        output.skipTrackers.addAll(input.skipTrackers.map { trackerConverter.convert(it) })
        output.closeTrackers.addAll(input.closeTrackers.map { trackerConverter.convert(it) })
        output.completeTrackers.addAll(input.completeTrackers.map { trackerConverter.convert(it) })
        output.resumeTrackers.addAll(input.resumeTrackers.map { trackerConverter.convert(it) })
        output.pauseTrackers.addAll(input.pauseTrackers.map { trackerConverter.convert(it) })
        output.impressionTrackers.addAll(input.impressionTrackers.map { trackerConverter.convert(it) })
        output.startTrackers.addAll(input.startTrackers.map { trackerConverter.convert(it) })
        output.firstQuartileTrackers.addAll(input.firstQuartileTrackers.map { trackerConverter.convert(it) })
        output.middlePointTrackers.addAll(input.middlePointTrackers.map { trackerConverter.convert(it) })
        output.thirdQuartileTrackers.addAll(input.thirdQuartileTrackers.map { trackerConverter.convert(it) })
        output.muteTrackers.addAll(input.muteTrackers.map { trackerConverter.convert(it) })
        output.unMuteTrackers.addAll(input.unMuteTrackers.map { trackerConverter.convert(it) })
        output.rewindTrackers.addAll(input.rewindTrackers.map { trackerConverter.convert(it) })
        // A new progress converter is built for each element; these converters hold no state, so
        // this gives the same result as sharing one.
        output.absoluteProgressTrackers.addAll(input.absoluteProgressTrackers.map { AbsoluteProgressConverter().convert(it) })
        output.fractionTrackers.addAll(input.fractionTrackers.map { FractionalProgressConverter().convert(it) })
        // skipDelay, duration, clickThroughUrl and progress are plain assignments that pass
        // through no converter.
        output.skipDelay = input.skipDelay
        output.duration = input.duration
        output.clickThroughUrl = input.clickThroughUrl
        // A null media file stays null; otherwise MediaFileConverter hands back the same instance.
        output.mediaFile = input.mediaFile?.let { MediaFileConverter().convert(it) }
        output.progress = input.progress
        // Landscape and portrait companions are converted independently, so either can be null
        // without affecting the other.
        output.landscapeCompanionAd = input.landscapeCompanionAd?.let { CompanionAdConfigurationConverter().convert(it) }
        output.portraitCompanionAd = input.portraitCompanionAd?.let { CompanionAdConfigurationConverter().convert(it) }
        output.advertiseVerification = input.advertiseVerification?.let { AdvertiseVerificationConverter().convert(it) }
        return output
    }
}
