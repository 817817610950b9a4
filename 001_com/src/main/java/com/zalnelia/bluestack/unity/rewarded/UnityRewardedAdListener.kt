/*
 * Callbacks the Unity side receives for a rewarded video; errors arrive as UnityBlueStackError and
 * the reward may be null.
 */
package com.zalnelia.bluestack.unity.rewarded

import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.unity.UnityBlueStackError

interface UnityRewardedAdListener {

    fun onRewardedVideoLoaded()

    fun onRewardedVideoError(unityBlueStackError: UnityBlueStackError)

    fun onRewardedVideoClicked()

    fun onRewardedVideoClosed()

    fun onRewardedVideoAppeared()

    fun onUserRewardEarned(reward: Reward?)

}
