/*
 * Builds default AdViewabilitySettings for display and video ads. Both public entry points go
 * through one private builder, so the two results differ only in period: "1" for display and "2"
 * for video. Each call returns a new object, and every value is passed as a string.
 */
package com.zalnelia.bluestack.sdk.perf.viewability

import androidx.annotation.Keep

@Keep
class ViewabilitySettingsFactory {

    companion object {

        private const val DEFAULT_SIZE = "30x30"
        private const val DEFAULT_PERCENT = "50"
        private const val DISPLAY_DEFAULT_PERIOD = "1"
        private const val VIDEO_DEFAULT_PERIOD = "2"
        private const val DEFAULT_ALPHA = "0.6"

        @JvmStatic
        @Keep
        fun createForDisplay(): AdViewabilitySettings {
            return createSettings(false)
        }

        @JvmStatic
        @Keep
        fun createForVideo(): AdViewabilitySettings {
            return createSettings(true)
        }

        private fun createSettings(isForVideo: Boolean): AdViewabilitySettings {
            return AdViewabilitySettings().apply {
                setSize(DEFAULT_SIZE)
                setPercent(DEFAULT_PERCENT)
                setPeriod(if(isForVideo) VIDEO_DEFAULT_PERIOD else DISPLAY_DEFAULT_PERIOD)
                setAlpha(DEFAULT_ALPHA)
            }
        }
    }
}
