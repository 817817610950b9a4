package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import com.zalnelia.bluestack.util.DebugLog

/**
 * A utility class for the ExoPlayer media preloading API.
 *
 * @param preloadBuilder The builder of the preloading manager to be used.
 * @param mediaItem The media item to be preloaded.
 */
class ExoPlayerPreloader(
    private val preloadBuilder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem
) {

    private val tag = "ExoplayerPreloader"

    /**
     * Built on first use; calling release2 before anything else builds a manager just to release
     * it.
     */
    private val preloadManager: DefaultPreloadManager by lazy {
        preloadBuilder.build()
    }

    /**
     * Starts a new media preload process.
     */
    fun startPreload() {
        // Each call registers another listener, so a second startPreload logs every event twice.
        preloadManager.addListener(object : PreloadManagerListener {
            override fun onCompleted(mediaItem: MediaItem) {
                super.onCompleted(mediaItem)
                DebugLog.d(className = tag, message = "Preloading completed: $mediaItem")
            }

            override fun onError(exception: PreloadException) {
                super.onError(exception)
                DebugLog.e(tag, "Error occurred during pre-load: ${exception.message}")
            }
        })
        // Ranking data 0; RangePreloadStatusControl ignores it and applies the same range.
        preloadManager.add(mediaItem, 0)
        DebugLog.d(className = tag, message = "Start preload")
        // Called after add so the manager re-evaluates targets and starts loading the new item.
        preloadManager.invalidate()
    }

    /**
     * Creates an ExoPlayer instance.
     *
     * @param context The context to be used.
     * @return The new ExoPlayer instance.
     * @see [ExoPlayer]
     */
    fun createPlayer(context: Context): ExoPlayer {
        // Built from the same builder as the manager so the player can use the preloaded source.
        val player = preloadBuilder.buildExoPlayer(ExoPlayer.Builder(context))
        // Null if the item was never added, e.g. startPreload not called; the player is then
        // returned without a media source.
        preloadManager.getMediaSource(mediaItem)?.let {
            player.setMediaSource(it)
        } ?: DebugLog.e(
            className = tag,
            message = "preloadManager return null media source"
        )
        return player
    }

    /**
     * Releases the pre-loading manager.
     */
    fun release2() {
        preloadManager.release()
    }

}
