/*
 * Bridges Unity calls to a rewarded ad and passes the ad's callbacks back to a
 * UnityRewardedAdListener. create must run first: it builds the ad and registers this object as
 * its listener, and until then load does nothing and show reports an error. Each public action is
 * posted to the activity's UI thread, so calls made from another thread return before the work
 * runs. Ad events are forwarded one-to-one, and load and display failures both map to
 * onRewardedVideoError.
 */
package com.zalnelia.bluestack.unity.rewarded

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.rewarded.RewardedAd
import com.zalnelia.bluestack.rewarded.RewardedAdListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.unity.utils.Logger

internal class UnityRewardedVideoAd(private val unityPlayerActivity: Activity, private var unityRewardedAdListener: UnityRewardedAdListener?) :
    RewardedAdListener {

    private var rewardedVideo: RewardedAd? = null

    private var mTag: String = "UnityRewardedVideoAd-Bridge: "

    fun create(placementId: String) {
        unityPlayerActivity.runOnUiThread {
            rewardedVideo = RewardedAdFactory.createRewardedVideoAd(unityPlayerActivity, placementId)
            rewardedVideo?.setRewardedAdListener(this@UnityRewardedVideoAd)
        }
    }

    fun load(requestOptions: RequestOptions?) {
        unityPlayerActivity.runOnUiThread {
            // A null requestOptions falls back to the parameterless load.
            requestOptions?.let {
                rewardedVideo?.load(requestOptions)
            } ?: run {
                rewardedVideo?.load()
            }
        }
    }

    fun load() {
        unityPlayerActivity.runOnUiThread {
            rewardedVideo?.load()
        }
    }

    fun show() {
        unityPlayerActivity.runOnUiThread {
            // Comparing with true also treats a null ad (create not yet run, or after destroy) as
            // not ready, so the error path below is taken.
            if (rewardedVideo?.isReady() == true) {
                rewardedVideo?.show()
            } else {
                Logger.d(mTag, "RewardedAd not ready")
                unityRewardedAdListener?.onRewardedVideoError(UnityBlueStackError(0, "Rewarded ad isn't ready"))
            }
        }
    }

    fun destroy() {
        // The listener is cleared at once on the calling thread, so any callback that arrives
        // afterwards is dropped, while the ad reference is released later on the UI thread.
        unityRewardedAdListener = null
        unityPlayerActivity.runOnUiThread {
            rewardedVideo = null
        }
    }

    override fun onAdFailedToLoad(exception: Exception) {
        unityRewardedAdListener?.onRewardedVideoError(UnityBlueStackError.from(exception))
    }

    override fun onAdLoaded() {
        unityRewardedAdListener?.onRewardedVideoLoaded()
    }

    override fun onAdClicked() {
        unityRewardedAdListener?.onRewardedVideoClicked()
    }

    override fun onAdDismissed() {
        unityRewardedAdListener?.onRewardedVideoClosed()
    }

    override fun onAdDisplayed() {
        unityRewardedAdListener?.onRewardedVideoAppeared()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        unityRewardedAdListener?.onRewardedVideoError(UnityBlueStackError.from(exception))
    }

    override fun onEarnedReward(reward: Reward?) {
        unityRewardedAdListener?.onUserRewardEarned(reward)
    }

    @VisibleForTesting
    fun setRewardedAd(mAdvertiseRewardedVideo: RewardedAd) {
        rewardedVideo = mAdvertiseRewardedVideo
    }

    @VisibleForTesting
    fun getRewardedAd(): RewardedAd? = rewardedVideo

}
