package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification

internal class AdvertiseVerificationConverter {
   /**
    * Copies identifier, script and type unchanged; nothing is checked or rewritten here.
    */
   fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.AdvertiseVerification) = AdvertiseVerification(
        identifier = input.identifier,
        script = input.script,
        type = input.type,
    )
}
