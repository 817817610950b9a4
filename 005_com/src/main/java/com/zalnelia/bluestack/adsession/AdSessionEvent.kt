/*
 * Sealed root of the ad-session events, so a when over them can be exhaustive.
 */
package com.zalnelia.bluestack.adsession

internal sealed class AdSessionEvent
