package com.zalnelia.bluestack.unity.banner

import android.app.Activity
import com.zalnelia.bluestack.banner.BannerView

object BannerViewFactory {
    /**
     * Method to create bannerView
     * @param activity: unity player activity
     */
    fun createBannerView(activity: Activity): BannerView {
        // Returns a new BannerView on every call and keeps no reference to it.
        return BannerView(activity)
    }
}
