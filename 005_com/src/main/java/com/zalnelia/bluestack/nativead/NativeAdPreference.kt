package com.zalnelia.bluestack.nativead

/**
 * Defaults put the ad choice icon top-right (4) and leave shouldReturnUrlsForImageAsset off.
 * adChoicePosition is not checked against 1..4.
 */
class NativeAdPreference constructor(
    val adChoicePosition: Int = AD_CHOICE_TOP_RIGHT,
    val shouldReturnUrlsForImageAsset: Boolean = false) {

    companion object {
        /** ad choice icon was shown at the top-left corner  */
        const val AD_CHOICE_TOP_LEFT = 1

        /** ad choice icon was shown at bottom-right corner  */
        const val AD_CHOICE_BOTTOM_RIGHT = 2

        /** ad choice icon was shown at bottom-left corner  */
        const val AD_CHOICE_BOTTOM_LEFT = 3

        /** ad choice icon was shown at top-right  */
        const val AD_CHOICE_TOP_RIGHT = 4
    }
}
