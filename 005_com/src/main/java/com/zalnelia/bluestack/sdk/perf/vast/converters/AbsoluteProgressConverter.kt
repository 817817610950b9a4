package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AbsoluteProgress

/**
 * Copies URL and offset unchanged from the SDK type into the renderer type.
 */
internal class AbsoluteProgressConverter {
    fun convert(input: AbsoluteProgress) = AbsoluteProgress(
        input.url,
        input.offset
    )

}
