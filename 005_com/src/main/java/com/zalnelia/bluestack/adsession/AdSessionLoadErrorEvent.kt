/*
 * Load-failure event that keeps the inherited exception and adds context, placement, server name
 * and priority, without data-class equality.
 */
package com.zalnelia.bluestack.adsession

import android.content.Context

internal class AdSessionLoadErrorEvent(
    exception: Exception,
    val context: Context,
    val placementId: String,
    val adServerName: String,
    val priority: Int,
) : AdSessionErrorEvent(exception)
