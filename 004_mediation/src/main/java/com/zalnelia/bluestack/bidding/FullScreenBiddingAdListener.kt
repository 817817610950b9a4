package com.zalnelia.bluestack.bidding

interface FullScreenBiddingAdListener {
    fun onAdDisplayed(fullScreenBiddingAd: FullScreenPresentableBiddingAd)

    fun onAdDismissed(fullScreenBiddingAd: FullScreenPresentableBiddingAd)
}
