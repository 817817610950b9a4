package com.zalnelia.bluestack.rewarded

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.AdsFactoryProvider
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.error.AlreadyShownRewardedError
import com.zalnelia.bluestack.listener.RewardedVideoListener
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.models.VideoReward
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.FactoryRegistry

/**
 * Public Rewarded ad APIs
 */
class RewardedAd(
    activity: Activity,
    /**
     * The placement id is used when creating a new Rewarded ad object and should match the one in the dashboard.
     */
    placementId: String,
) {

    companion object {
        private const val TAG = "RewardedAd"
    }

    @VisibleForTesting
    var adState: AdState = AdState.NONE

    @VisibleForTesting
    var adsFactory: AdsFactory? = null
        private set

    @VisibleForTesting
    var rewardedAdListener: RewardedAdListener? = null
        private set

    init {
        adsFactory =
            AdsFactoryProvider.createAdsFactoryForPlacement(activity, placementId).apply {
                // The placement id is set only if the provider returned a factory. With null,
                // every factory call is a no-op and getPlacementId() returns an empty string.
                this?.setPlacementId(placementId)
            }
        adsFactory?.setRewardedVideoListener(object : RewardedVideoListener {
            override fun onRewardedVideoError(adException: Exception) {
                // An error while LOADED can only come from a show attempt, so it is a display
                // failure. In any other state it is a load failure. Both paths reset to NONE so
                // load() can run again.
                if (adState == AdState.LOADED) {
                    DebugLog.d(TAG, "Rewarded ad failed to display for placement: ${getPlacementId()}, error: ${adException.message}")
                    adState = AdState.NONE
                    rewardedAdListener?.onAdFailedToDisplay(adException)
                } else {
                    DebugLog.d(TAG, "Rewarded ad failed to load for placement: ${getPlacementId()}, error: ${adException.message}")
                    adState = AdState.NONE
                    rewardedAdListener?.onAdFailedToLoad(adException)
                }
            }

            override fun onRewardedVideoLoaded() {
                DebugLog.d(TAG, "Rewarded ad loaded for placement: ${getPlacementId()}")
                adState = AdState.LOADED
                rewardedAdListener?.onAdLoaded()
            }

            override fun onRewardedVideoClicked() {
                DebugLog.d(TAG, "Rewarded ad clicked for placement: ${getPlacementId()}")
                rewardedAdListener?.onAdClicked()
            }

            override fun onRewardedVideoClosed() {
                DebugLog.d(TAG, "Rewarded ad dismissed for placement: ${getPlacementId()}")
                // After dismissal, show() reports not ready until load() runs again.
                adState = AdState.NONE
                rewardedAdListener?.onAdDismissed()
            }

            override fun onRewardedVideoAppeared() {
                DebugLog.d(TAG, "Rewarded ad displayed for placement: ${getPlacementId()}")
                rewardedAdListener?.onAdDisplayed()
            }

            override fun onUserRewardEarned(reward: VideoReward?) {
                if (reward != null) {
                    DebugLog.d(TAG, "Reward earned for placement: ${getPlacementId()}, amount: ${reward.amount}, type: ${reward.type}")
                    rewardedAdListener?.onEarnedReward(Reward(reward.amount, reward.type))
                } else {
                    DebugLog.d(TAG, "Reward earned for placement: ${getPlacementId()}, but reward is null")
                    // A missing reward is still forwarded as null rather than dropped.
                    rewardedAdListener?.onEarnedReward(null)
                }
            }
        })
    }

    /**
     * Starts loading an ad for this object. A call made while a load is in progress is ignored.
     * Provide a [RewardedAdListener] to learn if and when loading finishes.
     *
     * @param requestOptions The [RequestOptions] of a fresh ad.
     */
    fun load(requestOptions: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: ${getPlacementId()}, currentState: $adState")
        // Only LOADING blocks. A call while LOADED starts a new load, and isReady() stays false
        // until it completes.
        if (adState == AdState.LOADING) {
            DebugLog.d(TAG, "load() ignored for placement: ${getPlacementId()}, a load is already in progress")
            return
        }
        adState = AdState.LOADING
        adsFactory?.loadRewardedVideo(requestOptions?.toPreference())
    }

    /**
     * Sets the [RewardedAdListener] notified of this ad's events.
     */
    fun setRewardedAdListener(rewardedAdListener: RewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener
    }

    /**
     * Shows the ad if it is ready; otherwise reports a display failure to the listener.
     */
    fun show() {
        DebugLog.d(TAG, "show() called for placement: ${getPlacementId()}, currentState: $adState")
        // first check if the ad is ready to be shown
        if (isReady()) {
            if (adsFactory?.showRewardedVideo() == false) rewardedAdListener?.onAdFailedToDisplay(AlreadyShownRewardedError())
        } else {
            DebugLog.d(TAG, "show() failed for placement: ${getPlacementId()}, ad is not ready, currentState: $adState")
            // The failure goes only to the listener and nothing is thrown. With no listener set,
            // the call does nothing.
            rewardedAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
        }
    }

    /**
     * @return true if the ad is ready to be displayed.
     */
    fun isReady(): Boolean {
        return adState == AdState.LOADED
    }

    /**
     * Releases the ad resources and resets the states.
     */
    fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: ${getPlacementId()}")
        // This resets the registry returned by getInstance(), not just this ad's factory.
        FactoryRegistry.getInstance().reset()
        adsFactory?.releaseMemory()
        adsFactory = null
        rewardedAdListener = null
        adState = AdState.NONE
    }

    /**
     * @return the placement id of this ad, or an empty string if there is none
     */
    fun getPlacementId() = adsFactory?.placementId.orEmpty()
}
