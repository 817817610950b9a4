/*
 * Bridges Media3 preload-manager callbacks to an ExoPlayerPreloader.PreloadListener, forwarding
 * completion with its MediaItem and errors as the PreloadException. Each callback runs the
 * interface default first, then the listener, then logs, so a listener that throws skips the log
 * line.
 */
package com.zalnelia.bluestack.renderer.media.preload

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import com.zalnelia.bluestack.util.DebugLog

internal class PreloadManagerListenerAdapter(
    private val listener: ExoPlayerPreloader.PreloadListener
) : PreloadManagerListener {
    override fun onCompleted(mediaItem: MediaItem) {
        super.onCompleted(mediaItem)
        listener.onPreloadCompleted(mediaItem)
        DebugLog.d(TAG, "Preloading completed: $mediaItem")
    }

    override fun onError(exception: PreloadException) {
        super.onError(exception)
        listener.onPreloadError(exception)
        DebugLog.e(TAG, "Error occurred during pre-load: ${exception.message}")
    }

    private companion object {
        const val TAG = "ExoPlayerPreloader"
    }
}
