package com.zalnelia.bluestack.bidding

interface BiddingBannerAdListener {
    fun onAdLoad(biddingBannerAd: BiddingBannerAd)

    fun onAdFailToLoad(biddingBannerAd: BiddingBannerAd, error: Exception)

    fun onAdClick(biddingBannerAd: BiddingBannerAd)
}
