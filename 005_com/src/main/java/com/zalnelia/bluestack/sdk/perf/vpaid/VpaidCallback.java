package com.zalnelia.bluestack.sdk.perf.vpaid;

/**
 * Receives the VPAID player page's events from VpaidWebViewClient.
 */
public interface VpaidCallback {

    /**
     * The player page has finished loading.
     */
    void onPlayerLoaded();
}
