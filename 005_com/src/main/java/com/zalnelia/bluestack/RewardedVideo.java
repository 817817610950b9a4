package com.zalnelia.bluestack;

import android.app.Activity;

import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.util.Preference;

/**
 * <p>The RewardedVideo class manages the lifecycle of a bluestack ads
 * rewarded video. This class also provides the interface for loading a rewarded video, callback notifications,
 * and displaying a rewarded video to the end user.</p>
 *
 */
public class RewardedVideo {

    /**
     * Each RewardedVideo owns its own AdsFactory; every public method forwards to it unchanged.
     */
    private AdsFactory mFactory;

    /**
     * The factory is bound to the activity passed here for the wrapper's lifetime.
     */
    public RewardedVideo(Activity activity) {
        mFactory = new AdsFactory(activity);
    }

    public void setPlacementId(String placementId) {
        mFactory.setPlacementId(placementId);
    }

    public void loadRewardedVideo(Preference preference) {
        mFactory.loadRewardedVideo(preference);
    }

    public void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        mFactory.setRewardedVideoListener(rewardedVideoListener);
    }

    public boolean showRewardedVideo() {
        return mFactory.showRewardedVideo();
    }

    public boolean isRewardedVideoReady() {
        return mFactory.isRewardedVideoReady();
    }

    public void releaseMemory() {
        mFactory.releaseMemory();
    }

}
