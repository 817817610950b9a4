package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioManager

/**
 * Requests and gives up transient audio focus for the video player, and reports focus changes
 * to the listener.
 */
interface AudioFocusController {
    fun setFocusListener(listener: AudioManager.OnAudioFocusChangeListener?)

    fun requestFocus()

    fun abandonFocus()

    fun destroy()
}
