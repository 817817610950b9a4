/*
 * Holds nullable OM script, verification and vendor values for VAST views.
 */
package com.zalnelia.bluestack.renderer

data class OMSettings(
        val scriptUrl: String?,
        val verificationScriptUrl: String?,
        val vendorKey: String?,
        val verificationParams: String?
)
