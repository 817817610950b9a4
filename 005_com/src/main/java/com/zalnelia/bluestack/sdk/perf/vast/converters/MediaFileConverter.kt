package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.MediaFile

internal class MediaFileConverter {
   /**
    * The media file is immutable, so the same instance serves the renderer.
    */
   fun convert(input: MediaFile) = input
}
