package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.CornerPosition

/**
 * Data class for holding the information needed to display the ad choice image and link.
 */
data class AdChoiceInfo(
        val adChoiceUrl: String,
        val adChoiceImageUrl: String,
        val adChoicePosition: CornerPosition
)
