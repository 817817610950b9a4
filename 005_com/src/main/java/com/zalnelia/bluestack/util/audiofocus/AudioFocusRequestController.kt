/*
 * Requests and abandons transient media focus through a cached AudioFocusRequest. A listener must
 * be set first, since requestFocus does nothing without one. The request is built lazily on the
 * first requestFocus call, reused afterwards, and rebuilt after the listener changes. abandonFocus
 * releases that same cached request, and destroy clears all state.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.util.DebugLog

class AudioFocusRequestController(
    private val audioManager: AudioManager,
) : AudioFocusController {

    private var listener: OnAudioFocusChangeListener? = null
    /**
     * Cached so abandonFocus can pass the same object that was given to requestAudioFocus.
     */
    private var focusRequest: AudioFocusRequest? = null

    override fun setFocusListener(listener: OnAudioFocusChangeListener?) {
        this.listener = listener
        // Rebuild the request with the new listener
        focusRequest = null
    }

    override fun requestFocus() {
        if (listener == null) {
            DebugLog.d(TAG, "requestFocus() ignored: no listener set")
            return
        }

        // Transient gain asks for focus for a short time; the listener is non-null here because of
        // the check above.
        val request = focusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            // Focus changes are delivered on the main thread.
            .setOnAudioFocusChangeListener(listener!!, Handler(Looper.getMainLooper()))
            .build()
            .also { focusRequest = it }

        audioManager.requestAudioFocus(request)
    }

    override fun abandonFocus() {
        // Null until requestFocus builds a request, so calls before that only log.
        focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            ?: DebugLog.d(TAG, "releaseFocus() ignored: no active focus request")
    }

    override fun destroy() {
        // Abandons before clearing, because the cached request is needed to release focus.
        abandonFocus()
        listener = null
        focusRequest = null
    }

    private companion object {
        const val TAG = "AudioFocusRequestController"
    }
}
