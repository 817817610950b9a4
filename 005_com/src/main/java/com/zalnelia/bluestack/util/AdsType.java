/*
 * Enumerates the ad formats the SDK distinguishes, from banner to app open.
 */
package com.zalnelia.bluestack.util;

public enum AdsType {
    AdsTypeBanner,
    AdsTypeInterstitial,
    AdsTypeNative,
    AdsTypeInfeed,
    AdsTypeVideo,
    AdsTypeThumbnail,
    AdsTypeSync,
    AdsTypeAppOpen
}
