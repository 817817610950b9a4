/*
 * Builds an ExoPlayerPreloader from a PreloadConfig: the URL becomes the MediaItem and the
 * duration becomes a fixed range target, so with preloadDuration 5000 the item is loaded up to
 * 5000 ms. Each call creates a fresh builder and preloader.
 */
package com.zalnelia.bluestack.renderer.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager

internal abstract class ExoPreloaderFactory {
    companion object {
        fun create(
            context: Context,
            preloadConfig: PreloadConfig,
        ): ExoPlayerPreloader {
            val item = MediaItem.fromUri(preloadConfig.mediaUrl)
            val preloadBuilder =
                DefaultPreloadManager.Builder(
                    context,
                    SpecifiedRangeStatusControl(preloadConfig.preloadDuration),
                )
            return ExoPlayerPreloader(preloadBuilder, item)
        }
    }
}
