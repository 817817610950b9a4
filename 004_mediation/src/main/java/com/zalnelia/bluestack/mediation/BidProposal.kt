package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAd

/**
 * Details information of result (BidResponse) per bidder.
 *
 */
data class BidProposal(
    val bidder: Bidder,
    val biddingAd: BiddingAd?,
    val response: Result<BidResponse>
)
