package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Callbacks of an {@link Ad}. The ad may be null when the caller has none to give.
 */
public interface AdListener {

    void onError(Ad ad, Exception e);

    void onAdLoaded(Ad ad);

    void onAdShown();

    void onAdShownVpaid();

    void onAdClicked(Ad ad);

    void notfiyAdCompleted(Ad ad);
}
