package com.zalnelia.bluestack.unity.native_

import android.app.Activity
import com.soltebex.SolteBexFactory

/**
 * Single construction point for SolteBexFactory; each call returns a new factory.
 */
object NativeAdFactory {

    fun createNativeSolteBexFactory(activity: Activity): SolteBexFactory {
        return SolteBexFactory(activity)
    }
}
