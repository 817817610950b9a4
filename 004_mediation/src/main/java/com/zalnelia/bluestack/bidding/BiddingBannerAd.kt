package com.zalnelia.bluestack.bidding

import android.view.View

interface BiddingBannerAd : BiddingAd {
    fun setBannerAdListener(bannerAdListener: BiddingBannerAdListener?)

    fun getBannerView(): View
}
