package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification

internal class AdvertiseVerificationConverter {
   /**
    * Copies vendor, parameters and script URL unchanged; nothing is checked or rewritten here.
    */
   fun convert(input: AdvertiseVerification) = AdvertiseVerification(
        vendor = input.vendor,
        verificationParams = input.verificationParams,
        verificationScriptUrl = input.verificationScriptUrl,
    )
}
