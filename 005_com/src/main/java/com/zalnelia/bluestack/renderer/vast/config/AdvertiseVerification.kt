package com.zalnelia.bluestack.renderer.vast.config

/**
 * An ad verification of the VAST (AdVerifications/Verification): vendor, parameters and script URL.
 */
class AdvertiseVerification(
    val vendor: String?,
    val verificationParams: String?,
    val verificationScriptUrl: String?,
)
