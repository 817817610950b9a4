/*
 * Receives RequestAdResponse results with one method per ad format: banner, interstitial, in-feed,
 * rewarded video, and native. The format determines which method is called.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;

public interface PerfListener {

    void bannerAdResponse(RequestAdResponse adResponse);
    void interstitialAdResponse(RequestAdResponse adResponse);
    void infeedAdResponse(RequestAdResponse adResponse);
    void rewardedVideoAdResponse(RequestAdResponse adResponse);
    void nativeAdResponse(RequestAdResponse adResponse);
}
