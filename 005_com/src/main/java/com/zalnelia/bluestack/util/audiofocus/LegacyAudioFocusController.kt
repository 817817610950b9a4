/*
 * Requests and abandons transient music-stream focus with the pre-API-26 AudioManager calls,
 * registering itself as the system listener. The system's focus changes arrive in
 * onAudioFocusChange and are reposted to the main thread for the listener given to
 * setFocusListener. requestFocus does nothing until a listener is set.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.util.DebugLog

@Suppress("DEPRECATION")
class LegacyAudioFocusController(
    private val audioManager: AudioManager,
) : AudioFocusController,
    AudioManager.OnAudioFocusChangeListener {

    private var listener: AudioManager.OnAudioFocusChangeListener? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun setFocusListener(listener: AudioManager.OnAudioFocusChangeListener?) {
        this.listener = listener
    }

    override fun requestFocus() {
        if (listener == null) {
            DebugLog.d(TAG, "requestFocus() ignored: no listener set")
            return
        }
        audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        )
    }

    override fun abandonFocus() {
        // Passes this object, the same listener given to requestAudioFocus, so the registration
        // matches.
        audioManager.abandonAudioFocus(this)
    }

    override fun destroy() {
        abandonFocus()
        listener = null
    }

    override fun onAudioFocusChange(focusChange: Int) {
        if (listener == null) {
            DebugLog.d(TAG, "onAudioFocusChange($focusChange) ignored: no listener")
            return
        }
        // Reads listener again inside the posted block, since destroy may clear it before the
        // block runs.
        handler.post { listener?.onAudioFocusChange(focusChange) }
    }

    private companion object {
        const val TAG = "AudioFocusControllerForBelowApi26"
    }
}
