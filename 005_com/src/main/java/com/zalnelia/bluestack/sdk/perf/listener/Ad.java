package com.zalnelia.bluestack.sdk.perf.listener;

/**
 * An ad of the SDK's own ad server that loads and can be destroyed.
 */
public interface Ad {

    void loadAd();

    void destroy();
}
