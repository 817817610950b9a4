// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.ads.mediation.admob;

/** Only named as the key of network extras in ad requests. */
public class AdMobAdapter {
}
