/*
 * Immutable pair of a placement id and optional request options.
 */
package com.zalnelia.bluestack.adloader

import com.zalnelia.bluestack.RequestOptions

data class AdRequest(
    val placementId: String,
    val requestOptions: RequestOptions?,
)
