package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.FractionalProgress

internal class FractionalProgressConverter {
    /**
     * Copies URL and fraction unchanged, like the absolute progress mapping.
     */
    fun convert(input: FractionalProgress) = FractionalProgress(
        input.url,
        input.fraction
    )
}
