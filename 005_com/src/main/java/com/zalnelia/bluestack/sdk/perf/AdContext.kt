/*
 * Holds what rendering one ad needs: the server response, its placement kind and an optional
 * app-open header.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

abstract class AdContext(
    val adResponse: RequestAdResponse,
    val placementType: PlacementType,
    val appOpenAdHeader: AppOpenAdHeader?
)
