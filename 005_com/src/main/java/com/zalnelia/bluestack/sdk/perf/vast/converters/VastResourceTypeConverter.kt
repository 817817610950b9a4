/*
 * Maps the resource type value across by name; IMAGE is the only case listed.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.VastResource

internal class VastResourceTypeConverter {
    fun convert(input: VastResource.Type) = when(input) {
        VastResource.Type.IMAGE -> com.zalnelia.bluestack.renderer.vast.config.VastResource.Type.IMAGE
    }
}
