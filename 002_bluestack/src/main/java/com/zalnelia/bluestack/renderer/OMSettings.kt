package com.zalnelia.bluestack.renderer

/**
 * Settings for Open Measurement
 */
data class OMSettings(
    val scriptUrl: String?,
    val verificationScriptUrl: String?,
    val vendorKey: String?,
    val verificationParams: String?
)
