/*
 * Copies a resource's URL, width and height, and maps its optional kind and type through their
 * enum converters, leaving either null when the input's is null.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastResource

internal class VastResourceConverter {
    fun convert(input: VastResource): com.zalnelia.bluestack.renderer.vast.config.VastResource =
        com.zalnelia.bluestack.renderer.vast.config.VastResource(
            url = input.url,
            kind = input.kind?.let { VastResourceKindConverter().convert(it) },
            type = input.type?.let { VastResourceTypeConverter().convert(it) },
            width = input.width,
            height = input.height
        )

}
