package com.zalnelia.bluestack.sdk.perf.util;

/**
 * Where an ad is placed: inline in the app's layout, or full screen (interstitial, app open).
 * Renderers and the MRAID container read it.
 */
public enum PlacementType {
    INLINE,
    INTERSTITIAL,
    APP_OPEN
}
