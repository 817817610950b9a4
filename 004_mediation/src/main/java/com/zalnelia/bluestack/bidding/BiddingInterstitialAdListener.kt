package com.zalnelia.bluestack.bidding

interface BiddingInterstitialAdListener {
    fun onAdLoaded(biddingInterstitialAd: BiddingInterstitialAd)

    fun onAdFailedToLoad(biddingInterstitialAd: BiddingInterstitialAd, exception: Exception)

    fun onAdClicked(biddingInterstitialAd: BiddingInterstitialAd)
}
