/*
 * Callbacks covering a rewarded video's lifecycle: load, error, appearance, click, and close. A
 * separate callback carries the VideoReward the user earned.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.models.VideoReward;

public interface RewardedVideoListener {

    void onRewardedVideoError(Exception e);

    void onRewardedVideoLoaded();

    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoAppeared();

    void onUserRewardEarned(VideoReward reward);
}
