package com.zalnelia.bluestack.bidding

import androidx.annotation.Keep

/**
 * Ad placement types supported by the bidding system.
 */
@Keep
enum class BiddingAdType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
}
