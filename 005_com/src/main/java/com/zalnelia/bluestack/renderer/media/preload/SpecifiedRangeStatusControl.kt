package com.zalnelia.bluestack.renderer.media.preload

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager.PreloadStatus
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

/** Asks for every item to be preloaded up to the given duration, whatever its ranking. */
internal class SpecifiedRangeStatusControl(private val durationMs: Long) :
    TargetPreloadStatusControl<Int, PreloadStatus> {
    /**
     * The ranking is ignored, so every added item, whatever its rank, gets the same preload range.
     */
    override fun getTargetPreloadStatus(rankingData: Int): PreloadStatus {
        return PreloadStatus.specifiedRangeLoaded(durationMs)
    }
}
