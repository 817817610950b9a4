/*
 * Extends the shared ad context with a creative event listener that receives rendering events;
 * PerfMediationAppOpenAd passes itself as that listener when it shows a loaded response.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

class AdContextWithListener(
    adResponse: RequestAdResponse,
    placementType: PlacementType,
    val adCreativeEventListener: AdCreativeEventListener,
    appOpenAdHeader: AppOpenAdHeader?
) : AdContext(adResponse, placementType,appOpenAdHeader)
