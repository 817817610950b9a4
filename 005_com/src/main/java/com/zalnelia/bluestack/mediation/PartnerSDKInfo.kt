/*
 * Name and version of the partner SDK that an adapter wraps.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
data class PartnerSDKInfo(
    val name: String,
    val version: String,
)
