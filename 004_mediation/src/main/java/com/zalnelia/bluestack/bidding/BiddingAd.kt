package com.zalnelia.bluestack.bidding

/**
 * The ad that renders a winning bid.
 */
interface BiddingAd {
    fun loadAd(bidResponse: BidResponse)
}
