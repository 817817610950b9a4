package com.zalnelia.bluestack.rewarded

import androidx.annotation.Keep
import com.zalnelia.bluestack.FullScreenAdListener
import com.zalnelia.bluestack.mediation.Reward

@Keep
interface RewardedAdListener : FullScreenAdListener {

    /**
     * This function will be called when the rewarded ad is loaded
     */
    fun onAdLoaded()

    /**
     * This function will be called when the rewarded ad fails to load
     *
     * @param exception The exception describing the failure.
     */
    fun onAdFailedToLoad(exception: Exception)

    /**
     * This function will be called when the user earned the reward; null when the ad gave none.
     */
    fun onEarnedReward(reward: Reward?)
}
