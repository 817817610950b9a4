/*
 * Preloads one media item through a Media3 DefaultPreloadManager and later hands out a player
 * bound to that preloaded source. The manager is built lazily from the stored builder, and the
 * same builder creates the player, so the player and the manager share components. Call
 * startPreload before createPlayer; otherwise no source is registered and createPlayer returns
 * null.
 */
package com.zalnelia.bluestack.renderer.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import com.zalnelia.bluestack.util.DebugLog

internal class ExoPlayerPreloader(
    private val preloadBuilder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem,
) {
    interface PreloadListener {
        fun onPreloadCompleted(mediaItem: MediaItem)

        fun onPreloadError(exception: Exception)
    }

    private val preloadManager by lazy {
        preloadBuilder.build()
    }

    fun startPreload(preloadListener: PreloadListener) {
        preloadManager.addListener(PreloadManagerListenerAdapter(preloadListener))
        // Ranking 0 is passed because SpecifiedRangeStatusControl ignores the ranking data and
        // returns the same target for every item.
        preloadManager.add(mediaItem, 0)
        DebugLog.d(TAG, "Start preload")
        // invalidate makes the manager evaluate its items and start loading them.
        preloadManager.invalidate()
    }

    /** Returns a player bound to the preloaded source, or null when nothing was preloaded. */
    fun createPlayer(context: Context): ExoPlayer? {
        val mediaSource = preloadManager.getMediaSource(mediaItem)
        return mediaSource?.let {
            preloadBuilder.buildExoPlayer(ExoPlayer.Builder(context)).apply {
                setMediaSource(mediaSource)
            }
        } ?: run {
            DebugLog.e(TAG, "preloadManager return null media source")
            null
        }
    }

    fun release() {
        preloadManager.release()
    }

    private companion object {
        const val TAG = "ExoPlayerPreloader"
    }
}
