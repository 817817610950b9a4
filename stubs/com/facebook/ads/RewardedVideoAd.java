// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;

/**
 * A loaded ad is shown once. There is no video: dismissing the screen counts as watching it
 * to the end, so onRewardedVideoCompleted comes before onRewardedVideoClosed.
 */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    void onDismissed(RewardedVideoAdListener listener) {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }

    @Override
    void onDisplayed(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
    }
}
