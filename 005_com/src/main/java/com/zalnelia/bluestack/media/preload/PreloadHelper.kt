/*
 * Turns an ad response into an ExoPreloader for its VAST media file, passing the response's
 * preload duration into the manager's status control.
 */
package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

internal abstract class PreloadHelper {
    companion object PreloadFactory {
        /**
         * The !! throws NullPointerException when the VAST configuration has no media file.
         * createPreloader calls this method, so it throws in the same case.
         */
        fun createMediaItem(adResponse: RequestAdResponse): MediaItem {
            return MediaItem.fromUri(
                adResponse.vastConfiguration.mediaFile!!
                    .mediaUrl
            )
        }

        /**
         * The preload duration comes from vastPreloadDuration through RangePreloadStatusControl.
         */
        fun createPreloader(context: Context, adResponse: RequestAdResponse): ExoPreloader {
            return ExoPreloader(
                DefaultPreloadManager.Builder(
                    context,
                    RangePreloadStatusControl(adResponse.vastPreloadDuration.toLong())
                ),
                createMediaItem(adResponse)
            )
        }
    }
}
