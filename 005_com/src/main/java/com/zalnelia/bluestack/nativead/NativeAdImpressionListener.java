package com.zalnelia.bluestack.nativead;

/**
 * Told when the impression of a native ad has been reported.
 */
public interface NativeAdImpressionListener {

    void onAdImpression();
}
