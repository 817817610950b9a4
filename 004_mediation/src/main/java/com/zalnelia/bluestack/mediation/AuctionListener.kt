package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

/**
 *
 * Used to notify all bids received and errors during the auction.
 *
 */
@Keep
interface AuctionListener {
    /**
     * Called when the Auction is fully succeed
     */
    fun onAuctionComplete(auctionResult: AuctionResult)

    /**
     * Called when the Auction fails
     */
    fun onAuctionError(exception: Exception)
}
