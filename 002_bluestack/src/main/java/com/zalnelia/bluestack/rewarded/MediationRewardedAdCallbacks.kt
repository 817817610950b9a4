package com.zalnelia.bluestack.rewarded

import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.mediation.MediationRewardedAdListener
import com.zalnelia.bluestack.util.DebugLog

/**
 * This is registered on the mediation ad in RewardedAd's onLoad and writes RewardedAd's state
 * directly.
 */
internal class MediationRewardedAdCallbacks(private val rewardedAd: RewardedAd) : MediationRewardedAdListener {

    /**
     * Invoked when the ad is displayed on screen.
     */
    override fun onAdDisplayed() {
        DebugLog.d(
            "RewardedAd",
            "Rewarded ad displayed for placement: ${rewardedAd.placementId}",
        )
        rewardedAd.rewardedAdListener?.onAdDisplayed()
    }

    /**
     * Invoked when the ad failed to be displayed.
     *
     * @param exception exception describing the failure reason.
     */
    override fun onAdFailedToDisplay(exception: Exception) {
        DebugLog.d(
            "RewardedAd",
            "Rewarded ad failed to display for placement: ${rewardedAd.placementId}, error: ${exception.message}",
        )
        rewardedAd.adState = AdState.CLOSED
        rewardedAd.mediationRewardedAd?.destroy()
        rewardedAd.mediationRewardedAd = null
        rewardedAd.rewardedAdListener?.onAdFailedToDisplay(exception)
    }

    /**
     * Called when the user interacts with the ad, for example by clicking
     * on the ad asset like the CTA asset.
     */
    override fun onAdClicked() {
        DebugLog.d(
            "RewardedAd",
            "Rewarded ad clicked for placement: ${rewardedAd.placementId}",
        )
        rewardedAd.rewardedAdListener?.onAdClicked()
    }

    /**
     * Invoked when the ad closed by user action, or dismissed due to expiration.
     */
    override fun onAdDismissed() {
        DebugLog.d(
            "RewardedAd",
            "Rewarded ad dismissed for placement: ${rewardedAd.placementId}",
        )
        // CLOSED makes isReady() false and lets canLoadAd() accept a new load().
        rewardedAd.adState = AdState.CLOSED
        // The dismissed ad is destroyed and cleared before the listener runs. A load() called from
        // onAdDismissed() therefore starts from a clean state.
        rewardedAd.mediationRewardedAd?.destroy()
        rewardedAd.mediationRewardedAd = null
        rewardedAd.rewardedAdListener?.onAdDismissed()
    }

    /**
     * Invoked when the reward has been earned.
     *
     * @param reward reward earned
     */
    override fun onRewardEarned(reward: com.zalnelia.bluestack.mediation.Reward?) {
        // A null reward is still forwarded as onEarnedReward(null), so listeners must accept null.
        if (reward != null) {
            DebugLog.d(
                "RewardedAd",
                "Reward earned for placement: ${rewardedAd.placementId}, amount: ${reward.amount}, type: ${reward.type}",
            )

            // The mediation reward is copied into this package's Reward, so listeners never
            // receive the mediation type.
            rewardedAd.rewardedAdListener?.onEarnedReward(
                Reward(
                    reward.amount,
                    reward.type,
                ),
            )
        } else {
            DebugLog.d(
                "RewardedAd",
                "Reward earned for placement: ${rewardedAd.placementId}, but reward is null",
            )
            rewardedAd.rewardedAdListener?.onEarnedReward(null)
        }
    }
}
