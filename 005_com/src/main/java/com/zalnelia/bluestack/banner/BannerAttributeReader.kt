/*
 * Pulls the placementId and adSize attributes from the res-auto namespace of an inflated
 * BannerView's XML attributes, turning a missing attribute into empty text.
 */
package com.zalnelia.bluestack.banner

import android.util.AttributeSet

/**
 * Utility object to read attributes from XML layout files for BannerView
 */
internal object BannerAttributeReader {
    /**
     * A missing adSize becomes empty text, which fromName maps to BANNER.
     */
    fun readAdSize(attributeSet: AttributeSet): BannerAdSize {
        val adSize: String = attributeSet.getAttributeValue(
            "http://schemas.android.com/apk/res-auto",
            "adSize"
        ) ?: ""
        return BannerAdSize.fromName(adSize)
    }

    fun readPlacementId(attributeSet: AttributeSet): String {
        val placementId: String = attributeSet.getAttributeValue(
            "http://schemas.android.com/apk/res-auto",
            "placementId"
        ) ?: ""
        return placementId
    }
}
