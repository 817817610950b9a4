/*
 * Maps bidding ad types to Prebid formats, wraps a Prebid bid response with its winning price, and
 * picks VAST or HTML rendering from it.
 */
package com.zalnelia.bluestack.mediation.prebid

import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.sdk.perf.util.AdFormat as MNGAdFormat
import org.prebid.mobile.api.data.AdFormat

fun BiddingAdType.toAdFormat(): AdFormat = when (this) {
    BiddingAdType.BANNER -> AdFormat.BANNER
    BiddingAdType.INTERSTITIAL -> AdFormat.INTERSTITIAL
    // Rewarded ads are requested as VAST video.
    BiddingAdType.REWARDED -> AdFormat.VAST
}

/**
 * The CPM is 0.0 when the response has no winning bid.
 */
fun org.prebid.mobile.rendering.bidding.data.bid.BidResponse.toBSBidResponse(
    bidRequest: BidRequest
): BidResponse = BidResponse(
    adType = bidRequest.adType,
    networkBidResponse = this,
    cpm = this.winningBid?.price ?: 0.0
)

fun org.prebid.mobile.rendering.bidding.data.bid.BidResponse.toMNGAdFormat(): MNGAdFormat =
    if (this.isVideo) MNGAdFormat.VAST else MNGAdFormat.HTML
