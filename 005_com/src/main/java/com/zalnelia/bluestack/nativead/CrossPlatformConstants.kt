/*
 * Holds one shared key string naming the native ad tracking view.
 */
package com.zalnelia.bluestack.nativead

import androidx.annotation.Keep

@Keep
object CrossPlatformConstants {
    const val TRACKING_VIEW_KEY = "NATIVE_AD_TRACKING_VIEW"
}
