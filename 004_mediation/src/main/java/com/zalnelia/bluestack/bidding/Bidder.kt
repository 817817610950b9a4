package com.zalnelia.bluestack.bidding

/**
 * A partner invited to bid in an auction. The outcome of fetchBid reaches the listener.
 */
interface Bidder {
    var listener: BidListener?

    fun fetchBid(bidRequest: BidRequest)
}
