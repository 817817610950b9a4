package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

/**
 * A collection of static utility methods related to preloading media data.
 */
abstract class PreloadFactory {
    companion object {
        /**
         * Converts a [RequestAdResponse] to an Exoplayer [MediaItem].
         *
         * @param adResponse The ad response to be converted.
         * @return The resulting ad response converted into an Exoplayer MediaItem.
         */
        fun toMediaItem(adResponse: RequestAdResponse): MediaItem {
            // Only the URI of the VAST media file is carried into the MediaItem.
            return MediaItem.fromUri(adResponse.vastConfiguration.mediaFile().uri())
        }

        /**
         * Creates the ExoPlayer preloader utility.
         *
         * @param context The context.
         * @param adResponse The ad response.
         * @return The new preloader utility.
         */
        fun createPreloader(
            context: Context,
            adResponse: RequestAdResponse
        ): ExoPlayerPreloader {
            // The status control and the MediaItem come from the same response, so the preload
            // range applies to the media that is added.
            return ExoPlayerPreloader(
                preloadBuilder = DefaultPreloadManager.Builder(
                    context,
                    RangePreloadStatusControl(
                        preloadDuration = adResponse.vastPreloadDuration
                    )
                ),
                mediaItem = toMediaItem(adResponse)
            )
        }
    }
}
