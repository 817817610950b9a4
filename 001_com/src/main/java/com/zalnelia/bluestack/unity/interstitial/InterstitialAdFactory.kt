/*
 * Builds a new InterstitialAd for the given activity and ad unit id on each call.
 */
package com.zalnelia.bluestack.unity.interstitial

import android.app.Activity
import com.zalnelia.bluestack.interstitial.InterstitialAd

object InterstitialAdFactory {
    fun createInterstitialAd(activity: Activity, adUnitId: String) : InterstitialAd{
        return InterstitialAd(activity, adUnitId)
    }
}
