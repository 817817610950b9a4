package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.FractionalProgress

internal class FractionalProgressConverter {
    /**
     * Copies identifier and progress unchanged, like the absolute progress mapping.
     */
    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.FractionalProgress) = FractionalProgress(
        input.identifier,
        input.progress
    )
}
