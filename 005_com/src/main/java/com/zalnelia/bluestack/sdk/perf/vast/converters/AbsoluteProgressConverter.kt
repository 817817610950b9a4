package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AbsoluteProgress

/**
 * Copies URL and offset unchanged into a new AbsoluteProgress.
 */
internal class AbsoluteProgressConverter {
    fun convert(input: AbsoluteProgress) = AbsoluteProgress(
        input.url,
        input.offset
    )

}
