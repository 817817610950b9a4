package com.zalnelia.bluestack.bidding

interface BiddingInterstitialAd : BiddingAd, FullScreenPresentableBiddingAd {
    fun setListener(listener: BiddingInterstitialAdListener?)
}
