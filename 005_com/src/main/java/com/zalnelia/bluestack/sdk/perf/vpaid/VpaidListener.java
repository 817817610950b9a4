package com.zalnelia.bluestack.sdk.perf.vpaid;

/**
 * Told when a VPAID ad is closed, so that its host can go away.
 */
public interface VpaidListener {

    void onVpaidClosed();
}
