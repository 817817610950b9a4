/*
 * Builds a renderer VastConfiguration from the perf vast util model in one pass. A new target is
 * created, and each tracker list is appended element by element through a converter. Scalar
 * settings are copied by assignment. Nullable parts are converted only when present.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration

internal class VastConfigurationConverter() {

    fun convert(vastConfiguration: com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration): VastConfiguration {
        // The target is default-constructed, and the lists below are filled with addAll, so they
        // must already exist and be mutable after construction.
        val vastConfig = VastConfiguration()
        // One tracker converter serves every plain tracker list. An empty source list adds nothing
        // to its target.
        val vastTrackerConverter = VastTrackerConverter()
        vastConfig.errorTrackers.addAll(vastConfiguration.errorTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.clickTrackers.addAll(vastConfiguration.clickTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.skipTrackers.addAll(vastConfiguration.skipTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.closeTrackers.addAll(vastConfiguration.closeTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.completeTrackers.addAll(vastConfiguration.completeTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.resumeTrackers.addAll(vastConfiguration.resumeTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.pauseTrackers.addAll(vastConfiguration.pauseTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.impressionTracker.addAll(vastConfiguration.impressionTracker.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.startTrackers.addAll(vastConfiguration.startTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.firstQuartileTrackers.addAll(vastConfiguration.firstQuartileTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.midllePointTrackers.addAll(vastConfiguration.midllePointTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.thirdQuartileTrackers.addAll(vastConfiguration.thirdQuartileTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.muteTrackers.addAll(vastConfiguration.muteTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.unMuteTrackers.addAll(vastConfiguration.unMuteTrackers.map { x -> vastTrackerConverter.convert(x) })
        vastConfig.rewindTrackers.addAll(vastConfiguration.rewindTrackers.map { x -> vastTrackerConverter.convert(x) })
        // The two progress-tracker converters are created inside the lambda, once per element. For
        // example, three absolute trackers create three AbsoluteProgressConverter objects.
        vastConfig.absoluteProgressTracker.addAll(vastConfiguration.absoluteProgressTracker.map { x -> AbsoluteProgressConverter().convert(x) })
        vastConfig.fractionTrackers.addAll(vastConfiguration.fractionTrackers.map { x -> FractionalProgressConverter().convert(x) })
        // Skip offset, duration, click-through URL and progress offset are assigned as-is, with no
        // conversion or checks.
        vastConfig.skipOffset = vastConfiguration.skipOffset
        vastConfig.duration = vastConfiguration.duration
        vastConfig.clickThroughUrl = vastConfiguration.clickThroughUrl
        // A null media file stays null in the result. The same holds for both companion ads and
        // the verification below.
        vastConfig.mediaFile = vastConfiguration.mediaFile?.let { MediaFileConverter().convert(it) }
        vastConfig.progressOffset = vastConfiguration.progressOffset
        // Landscape and portrait companions are converted independently, so one may be null while
        // the other is set.
        vastConfig.landscapeCompanionAd = vastConfiguration.landscapeCompanionAd?.let { CompanionAdConverter().convert(it) }
        vastConfig.portraitCompanionAd = vastConfiguration.portraitCompanionAd?.let { CompanionAdConverter().convert(it) }
        vastConfig.advertiseVerification = vastConfiguration.advertiseVerification?.let { AdvertiseVerificationConverter().convert(it) }
        return vastConfig
    }
}
