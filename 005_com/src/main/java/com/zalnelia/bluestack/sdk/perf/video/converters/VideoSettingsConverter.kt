/*
 * Builds a new renderer VideoSettings from the SDK-side settings on every call, turning the flags
 * into integers and the numeric values into strings.
 */
package com.zalnelia.bluestack.sdk.perf.video.converters

import com.zalnelia.bluestack.renderer.video.models.VideoSettings

/**
 * Converts the SDK's video settings model into a renderer [VideoSettings].
 */
class VideoSettingsConverter {

    fun convert(input: com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings): VideoSettings {
        return VideoSettings().apply {
            // Flags become 1 when true and 0 when false, so autoplay true sets 1; blur follows the
            // same rule.
            setAutoplay(if (input.autoplay) 1 else 0)
            audio = input.audio
            setBlur(if (input.blur) 1 else 0)
            setOpacity(input.opacity.toString())
            setRadius(input.radius.toString())
            setReward(input.advertiseReward)
        }
    }
}
