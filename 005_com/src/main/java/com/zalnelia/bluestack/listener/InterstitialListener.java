/*
 * Callbacks covering an interstitial's load, failure, display, and disappearance.
 */
package com.zalnelia.bluestack.listener;

public interface InterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception e);

    void interstitialDisappear();

    void interstitialDidShown();
}
