package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.MediaFile

internal class MediaFileConverter {
   /**
    * Only the URL is carried over; the renderer media file gets nothing else.
    */
   fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.MediaFile) = MediaFile(
        url = input.url,
    )
}
