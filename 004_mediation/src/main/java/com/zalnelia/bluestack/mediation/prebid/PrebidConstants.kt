/*
 * Holds one constant, a minimum height for video ads.
 */
package com.zalnelia.bluestack.mediation.prebid

object PrebidConstants {
    const val MIN_VIDEO_AD_HEIGHT = 150
}
