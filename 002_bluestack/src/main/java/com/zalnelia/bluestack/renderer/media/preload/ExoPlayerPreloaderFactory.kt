package com.zalnelia.bluestack.renderer.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager

/**
 * Factory for creating ExoPlayerPreloader instances.
 *
 * This factory encapsulates the creation of ExoPlayerPreloader and its dependencies.
 */
@UnstableApi
internal abstract class ExoPlayerPreloaderFactory {
    companion object {
        /**
         * Creates an ExoPlayerPreloader instance based on the provided preload configuration.
         *
         * @param context The context to use for creating the ExoPlayerPreloader.
         * @param preloadConfig Configuration for preloading media.
         * @return An ExoPlayerPreloader instance.
         */
        fun createPreloader(context: Context, preloadConfig: PreloadConfig): ExoPlayerPreloader {
            // One MediaItem instance is created here and used both to add the item and to look up
            // its media source, so both steps refer to the same item.
            val mediaItem = MediaItem.fromUri(preloadConfig.uri)

            // The builder is passed to the preloader unbuilt because the same builder later
            // creates both the preload manager and the ExoPlayer that plays the preloaded source.
            val preloadBuilder = DefaultPreloadManager.Builder(
                context,
                SpecifiedRangePreloadStatusControl(preloadConfig.durationUs)
            )

            return ExoPlayerPreloader(preloadBuilder, mediaItem)
        }
    }
}
