package com.zalnelia.bluestack.bidding

/**
 * Answer of a bidder: a bid with the ad that renders it, or the reason there is none.
 */
interface BidListener {
    fun onSuccess(bidResponse: BidResponse, biddingAd: BiddingAd)

    fun onFailure(error: Exception)
}
