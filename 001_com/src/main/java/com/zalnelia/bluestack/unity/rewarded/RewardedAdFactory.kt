/*
 * Builds the RewardedAd the Unity bridge wraps, from an activity and ad unit id.
 */
package com.zalnelia.bluestack.unity.rewarded

import android.app.Activity
import com.zalnelia.bluestack.rewarded.RewardedAd

internal object RewardedAdFactory {

    fun createRewardedVideoAd(activity: Activity, adUnitId: String) = RewardedAd(activity, adUnitId)

}
