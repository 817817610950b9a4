package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AbsoluteProgress

/**
 * Copies identifier and progress unchanged from the SDK type into the renderer type.
 */
internal class AbsoluteProgressConverter {
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.AbsoluteProgress) = AbsoluteProgress(
        input.identifier,
        input.progress
    )

}
