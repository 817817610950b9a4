/*
 * Callbacks the Unity side implements to hear from UnityInterstitialAd about load, failure, click,
 * dismissal and display.
 */
package com.zalnelia.bluestack.unity.interstitial

import com.zalnelia.bluestack.unity.UnityBlueStackError

interface UnityInterstitialAdListener {
    fun onInterstitialDidLoaded()

    fun onInterstitialDidFail(unityBlueStackError: UnityBlueStackError)

    fun onInterstitialClicked()

    fun onInterstitialDisappear()

    fun onInterstitialDidShown()
}
