package com.zalnelia.bluestack.media.preload

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

/**
 * Controls the status of the preloader for the specified range.
 *
 * @param preloadDuration The video duration of the pre-load.
 */
class RangePreloadStatusControl(private val preloadDuration: Long) :
    TargetPreloadStatusControl<Int, DefaultPreloadManager.PreloadStatus> {

    /**
     * Returns the PreloadStatus for the given range as defined by the [DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded].
     *
     * @param index The ranking data of the media item; not used.
     * @return The PreloadStatus of the range controller.
     */
    fun rangeStatus(index: Int): DefaultPreloadManager.PreloadStatus {
        // Every item gets the same target whatever its index: load only the first preloadDuration
        // of media.
        return DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(preloadDuration)
    }

    /**
     * Delegates so both entry points always return the same status.
     */
    override fun getTargetPreloadStatus(index: Int): DefaultPreloadManager.PreloadStatus {
        return rangeStatus(index)
    }

}
