/*
 * Callbacks covering a Criteo interstitial's lifecycle: load, failure, shown, click, and
 * disappearance.
 */
package com.zalnelia.bluestack.listener;

public interface CriteoInterstitialListener {
    void interstitialCriteoDidLoad();
    void interstitialCriteoDidFail(Exception e);
    void interstitialCriteoDisappear();
    void interstitialCriteoShown();
    void interstitialCriteoClicked();
}
