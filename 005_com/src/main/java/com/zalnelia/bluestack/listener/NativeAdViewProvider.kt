/*
 * Supplies the media view of a native ad, which may be null.
 */
package com.zalnelia.bluestack.listener

import android.view.View

interface NativeAdViewProvider {
    fun mediaView(): View?
}
