package com.zalnelia.bluestack.bidding

import android.os.Bundle

/**
 * What a bidder is asked for: the partner's placement id, the ad type and the partner's params.
 */
class BidRequest(
    val placementId: String,
    val adType: BiddingAdType,
    val params: Bundle?
)
