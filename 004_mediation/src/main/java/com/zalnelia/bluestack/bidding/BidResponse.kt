package com.zalnelia.bluestack.bidding

/**
 * A bid: the partner's own response object, which its BiddingAd renders, and its price.
 */
class BidResponse(
    val adType: BiddingAdType,
    val networkBidResponse: Any?,
    val cpm: Double
)
