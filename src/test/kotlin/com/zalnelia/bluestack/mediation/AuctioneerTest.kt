/*
 * Checks Auctioneer's choice among bidders. It runs on Dispatchers.Unconfined, so runAuction calls
 * its listener before it returns. The auction helper relies on this when it reads the captured
 * result with !!. PricedBidder answers every bid request at once, with its fixed CPM or with a "no
 * bid" failure when the CPM is null. The tests then compare the winner's BiddingAd by identity,
 * and read the failure messages the result collects.
 */
package com.zalnelia.bluestack.mediation

import android.os.Bundle
import com.zalnelia.bluestack.bidding.BidListener
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAd
import com.zalnelia.bluestack.bidding.BiddingAdType
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuctioneerTest {

    /**
     * A bidder with a fixed price. A null CPM makes it fail instead of bidding.
     */
    private class PricedBidder(private val cpm: Double?) : Bidder {
        override var listener: BidListener? = null
        val ad = object : BiddingAd {
            override fun loadAd(bidResponse: BidResponse) {}
        }

        override fun fetchBid(bidRequest: BidRequest) {
            if (cpm == null) listener?.onFailure(Exception("no bid"))
            else listener?.onSuccess(BidResponse(bidRequest.adType, null, cpm), ad)
        }
    }

    private fun auction(vararg bidders: Bidder, auctioneer: Auctioneer = Auctioneer(Dispatchers.Unconfined)): AuctionResult {
        var result: AuctionResult? = null
        auctioneer.runAuction(
            BidRequest("imp", BiddingAdType.BANNER, Bundle()),
            object : AuctionListener {
                override fun onAuctionComplete(auctionResult: AuctionResult) { result = auctionResult }
                // Any auction error is rethrown, so an unexpected error fails the test instead of
                // being ignored.
                override fun onAuctionError(exception: Exception) = throw exception
            },
            bidders.toList()
        )
        return result!!
    }

    @Test
    fun highestBidWinsAndFailedBiddersAreLeftOut() {
        val low = PricedBidder(0.5)
        val high = PricedBidder(2.0)
        val result = auction(low, PricedBidder(null), high)
        assertSame(high.ad, result.getWinner()?.biddingAd)
        // The 2.0 bid beats the 0.5 bid. The failed bidder's message still appears in the result.
        assertEquals("no bid", result.message())
    }

    @Test
    fun noBidMeansAnInvalidAuctionWithoutWinner() {
        val result = auction(PricedBidder(null), PricedBidder(null))
        assertFalse(result.isValid())
        assertNull(result.getWinner())
        // With two failures the messages are joined with "; ".
        assertEquals("no bid; no bid", result.message())
    }

    /**
     * An exception thrown by fetchBid reaches onAuctionError. The same Auctioneer is then reused
     * to show that a later auction still completes.
     */
    @Test
    fun aBidderThatThrowsFailsOnlyItsOwnAuction() {
        val auctioneer = Auctioneer(Dispatchers.Unconfined)
        val throwing = object : Bidder {
            override var listener: BidListener? = null
            override fun fetchBid(bidRequest: BidRequest) = throw IllegalStateException("broken bidder")
        }
        var error: Exception? = null
        auctioneer.runAuction(BidRequest("imp", BiddingAdType.BANNER, Bundle()), object : AuctionListener {
            override fun onAuctionComplete(auctionResult: AuctionResult) {}
            override fun onAuctionError(exception: Exception) { error = exception }
        }, listOf(throwing))
        assertEquals("broken bidder", error?.message)

        val bidder = PricedBidder(1.0)
        assertSame(bidder.ad, auction(bidder, auctioneer = auctioneer).getWinner()?.biddingAd)
    }
}
