package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Callbacks of a full-screen {@link Ad}: those of any ad, plus shown and dismissed.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
