/*
 * Requests and abandons transient audio focus on the music stream through the pre-API-26
 * AudioManager calls. It registers itself as the system listener and relays each focus change to a
 * separately set listener on the main thread. A listener must be set before requestFocus, or the
 * request is skipped. destroy abandons focus and then clears the listener.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.util.DebugLog

/**
 * [AudioFocusController] for API below 26 (has to use deprecated Android<=7 API).
 */
class LegacyAudioFocusController(
    private val audioManager: AudioManager
): AudioFocusController, AudioManager.OnAudioFocusChangeListener {

    private val handler = Handler(Looper.getMainLooper())
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    override fun setFocusListener(listener: AudioManager.OnAudioFocusChangeListener?) {
        focusListener = listener
    }

    override fun requestFocus() {
        if (focusListener == null) {
            DebugLog.d(TAG, "requestFocus() ignored: no listener set")
            return
        }
        audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
    }

    override fun abandonFocus() {
        audioManager.abandonAudioFocus(this)
    }

    override fun destroy() {
        abandonFocus()
        focusListener = null
    }

    override fun onAudioFocusChange(focusChange: Int) {
        if (focusListener == null) {
            DebugLog.d(TAG, "onAudioFocusChange($focusChange) ignored: no listener")
            return
        }
        // The listener is read again when the posted block runs on the main looper, so a destroy
        // in between drops the change.
        handler.post {
            focusListener?.onAudioFocusChange(focusChange)
        }
    }

    companion object {
        private const val TAG = "AudioFocusControllerForBelowApi26"
    }
}
