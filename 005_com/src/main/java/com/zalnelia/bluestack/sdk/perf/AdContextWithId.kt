/*
 * Extends the shared ad context with a string ad identifier, passing the response, placement and
 * optional header straight to the base class.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

class AdContextWithId(
    adResponse: RequestAdResponse,
    placementType: PlacementType,
    val adId: String,
    appOpenAdHeader: AppOpenAdHeader?
) : AdContext(adResponse, placementType,appOpenAdHeader)
