/*
 * Chooses an audio focus controller for the device's platform level behind one shared interface.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioManager
import android.os.Build

object AudioFocusControllerFactory {

    /**
     * Returns the appropriate [AudioFocusController] for the running OS version.
     */
    @JvmStatic
    fun create(audioManager: AudioManager): AudioFocusController {
        // From API 26 the request-object API is used; older devices get the deprecated
        // listener-based calls.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequestController(audioManager)
        } else {
            LegacyAudioFocusController(audioManager)
        }
    }
}
