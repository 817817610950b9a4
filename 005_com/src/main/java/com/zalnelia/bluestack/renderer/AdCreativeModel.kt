/*
 * Holds the display, close, tracking and content settings for one ad creative.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings

data class AdCreativeModel(
    val background: Int,
    val adChoice: AdChoiceInfo?,
    val omSettings: OMSettings?,
    val viewabilitySettings: AdViewabilitySettings,
    val macroSubstitutor: AdMetadata?,
    val closeButton: CloseButton,
    val autoClose: TimingInfo,
    val adCreativeData: AdCreativeData,
    val fullScreenConfig: FullScreenConfig?,
)
