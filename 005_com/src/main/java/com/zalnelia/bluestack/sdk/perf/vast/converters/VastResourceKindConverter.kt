/*
 * Maps the resource kind value across by name; STATIC_RESOURCE is the only case listed.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastResource

internal class VastResourceKindConverter {
    fun convert(input: VastResource.Kind) = when(input) {
        VastResource.Kind.STATIC_RESOURCE -> com.zalnelia.bluestack.renderer.vast.config.VastResource.Kind.STATIC_RESOURCE
    }
}
