package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * Callbacks of an infeed {@link Ad}.
 */
public interface InfeedListener {

    void onInfeedLoaded(Ad ad);

    void onInfeedFailed(Ad ad, Exception e);

    void onInfeedError(Ad ad, Exception e);

    void onInfeedClicked(Ad ad);
}
