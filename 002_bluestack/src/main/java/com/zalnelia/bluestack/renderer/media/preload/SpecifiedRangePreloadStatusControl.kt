package com.zalnelia.bluestack.renderer.media.preload

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

/**
 * Implementation of TargetPreloadStatusControl that preloads a specific range of media.
 *
 * @property durationUs The duration to preload.
 */
@UnstableApi
class SpecifiedRangePreloadStatusControl(
    private val durationUs: Long
) : TargetPreloadStatusControl<Int, DefaultPreloadManager.PreloadStatus> {

    /**
     * Returns a preload status that loads the range given by [durationUs].
     */
    override fun getTargetPreloadStatus(rankingData: Int): DefaultPreloadManager.PreloadStatus {
        // This preloads from the beginning of the media up to the specified duration
        return DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(durationUs)
    }
}
