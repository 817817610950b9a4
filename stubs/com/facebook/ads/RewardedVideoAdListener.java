// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
