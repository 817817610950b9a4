package com.zalnelia.bluestack.renderer.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import com.zalnelia.bluestack.util.DebugLog

/**
 * Wrapper for ExoPlayer's DefaultPreloadManager.
 *
 * @property preloadBuilder Builder for the DefaultPreloadManager.
 * @property mediaItem MediaItem to preload.
 */
@UnstableApi
internal class ExoPlayerPreloader internal constructor(
    private val preloadBuilder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem
) {
    /**
     * Built on first use by preload() or createExoPlayer(). If createExoPlayer() comes first, the
     * manager is built empty.
     */
    private val preloadManager by lazy { buildPreloadManager() }

    private fun buildPreloadManager(): DefaultPreloadManager {
        return preloadBuilder.build()
    }

    /**
     * Starts preloading the media.
     *
     * @param preloadListener Listener for preload events.
     */
    fun preload(preloadListener: PreloadListener) {
        // The listener is registered before the item is added and preloading starts, so completion
        // or error callbacks are not missed.
        preloadManager.addListener(PreloadListenerAdapter(preloadListener))
        // The ranking value 0 has no effect: SpecifiedRangePreloadStatusControl ignores
        // rankingData and always returns the same range.
        preloadManager.add(mediaItem, 0)
        DebugLog.d("ExoPlayerPreloader", "Start preload")
        // Loading begins only once invalidate() makes the manager evaluate the target status for
        // the added item.
        preloadManager.invalidate()
    }

    /**
     * Creates an ExoPlayer instance with the preloaded media source.
     *
     * @param context Context to use for creating the ExoPlayer.
     * @return ExoPlayer instance with preloaded media, or null if preloading failed
     */
    fun createExoPlayer(context: Context): ExoPlayer? {
        // This is null when mediaItem was never added, for example when preload() was not called.
        val mediaSource = preloadManager.getMediaSource(mediaItem)
        return if (mediaSource != null) {
            // The player comes from the builder that built the preload manager, so it can play the
            // source that manager prepared.
            val exoPlayer = preloadBuilder.buildExoPlayer(ExoPlayer.Builder(context))
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer
        } else {
            DebugLog.e("ExoPlayerPreloader", "preloadManager return null media source")
            null
        }
    }

    /**
     * Releases the preload manager and what it has loaded.
     */
    fun release() {
        preloadManager.release()
    }

    /**
     * Callback to handle preload result of a single media item.
     */
    interface PreloadListener {
        /**
         * Called when preloading a single item completes successfully.
         */
        fun onPreloadCompleted(mediaItem: MediaItem)

        /**
         * Called when preloading a single item fails.
         */
        fun onPreloadFailed(exception: Exception)
    }

    /**
     * Forwards preload manager callbacks to a [PreloadListener].
     */
    private class PreloadListenerAdapter(
        private val preloadListener: PreloadListener
    ) : PreloadManagerListener {
        override fun onCompleted(mediaItem: MediaItem) {
            preloadListener.onPreloadCompleted(mediaItem)
        }

        /**
         * PreloadException is passed on as a plain Exception, so PreloadListener does not depend
         * on media3 types.
         */
        override fun onError(error: PreloadException) {
            preloadListener.onPreloadFailed(error)
        }
    }
}
