/*
 * Close button settings, which by default have no custom image, sit top-right and show with zero
 * delay.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.util.CornerPosition

data class CloseButton(
    val closeImageUrl: String? = null,
    val closePosition: CornerPosition = CornerPosition.TOPRIGHT,
    val closeAppearanceDelay: Int = 0,
)
