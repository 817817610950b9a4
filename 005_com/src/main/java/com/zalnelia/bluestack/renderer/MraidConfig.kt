/*
 * Carries only the placement type handed to MRAID ad views.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.PlacementType

data class MraidConfig(val placementType: PlacementType)
