/*
 * Callbacks UnityNativeAd sends to the Unity side for load, failure, impression, click, and close
 * on destroy.
 */
package com.zalnelia.bluestack.unity.native_

import com.zalnelia.bluestack.unity.UnityBlueStackError

interface UnityNativeAdListener {
    fun onNativeAdDidLoad()

    fun onNativeAdDidFail(unityBlueStackError: UnityBlueStackError)

    fun onNativeAdRecordedImpression()

    fun onNativeAdPerformedClick()

    fun onNativeAdClose()
}
