package com.zalnelia.bluestack.unity.native_

import android.app.Activity
import com.zalnelia.bluestack.AdsFactory

/**
 * Single construction point for SolteBexFactory; each call returns a new factory.
 */
object NativeAdFactory {

    fun createNativeSolteBexFactory(activity: Activity): AdsFactory {
        return AdsFactory(activity)
    }
}
