/*
 * Adds an AdSessionEventListener to PerfAd: the ad response, placement type and optional event
 * handler go straight to PerfAd, and the listener stays reachable as a public property.
 */
package com.zalnelia.bluestack.sdk.perf

import com.zalnelia.bluestack.renderer.AdEventHandler
import com.zalnelia.bluestack.renderer.AdSessionEventListener
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType

class PerfAdRenderer(adResponse: RequestAdResponse,
                     placementType: PlacementType,
                     val adCreativeEventListener: AdSessionEventListener,
                     eventHandler: AdEventHandler? = null
) : PerfAd(adResponse, placementType, eventHandler)
