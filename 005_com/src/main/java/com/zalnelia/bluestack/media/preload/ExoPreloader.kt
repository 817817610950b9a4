/*
 * Preloads one ad media item through a Media3 DefaultPreloadManager and then gives the preloaded
 * source to a new ExoPlayer. The manager is built lazily from the injected builder on first use,
 * so startPreload, createPlayer and release all work on the same instance. Call startPreload
 * first: it registers a logging listener, adds the item and invalidates the manager so loading
 * begins. createPlayer then looks up that item's source, and release frees the manager.
 */
package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import com.zalnelia.bluestack.util.DebugLog

@OptIn(UnstableApi::class)
internal class ExoPreloader(
    private val preloadBuilder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem
) {
    private val tag = "ExoplayerPreloader"
    private val lazyManager: DefaultPreloadManager by lazy {
        preloadBuilder.build()
    }

    fun startPreload() {
        lazyManager.addListener(object : PreloadManagerListener {
            override fun onCompleted(item: MediaItem) {
                super.onCompleted(item)
                DebugLog.d(tag, "Preloading completed: $item")
            }

            override fun onError(e: PreloadException) {
                super.onError(e)
                DebugLog.e(tag, "Error occurred during pre-load: ${e.message}")
            }
        })
        // Ranking value 0 is what the builder's status control receives for this item. Adding
        // alone loads nothing; the invalidate() call below is what schedules the preload.
        lazyManager.add(mediaItem, 0)
        DebugLog.d(tag, "Start preload")
        lazyManager.invalidate()
    }

    fun createPlayer(context: Context): ExoPlayer {
        val player = preloadBuilder.buildExoPlayer(
            ExoPlayer.Builder(context)
        )
        // This is null when the manager holds no source for the item, for example if startPreload
        // was never called. The player is still returned in that case, with no media set.
        val mediaSource = lazyManager.getMediaSource(mediaItem)
        if (mediaSource != null) {
            player.setMediaSource(mediaSource)
        } else {
            DebugLog.e(tag, "preloadManager return null media source")
        }
        return player
    }

    fun release() {
        lazyManager.release()
    }
}
