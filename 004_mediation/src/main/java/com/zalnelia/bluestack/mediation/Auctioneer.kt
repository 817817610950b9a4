package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.bidding.BidListener
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAd
import com.zalnelia.bluestack.util.DebugLog as MNGDebugLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Auctioneer allows BlueStack SDK to make bid request to several partners
 *
 * @property ioDispatcher CoroutineDispatcher manage the coroutine needed for the auction process
 * @param scope CoroutineScope is created so that its coroutines can be stopped by destroy().
 */
class Auctioneer(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) {
    /**
     * Every auction runs as a child of this Job, so cancelling the scope in destroy() stops all of
     * them together.
     */
    private val scope: CoroutineScope = CoroutineScope(ioDispatcher + Job())
    internal val TAG = Auctioneer::class.simpleName

    /**
     * Runs auction process with bid request provided.
     * All errors and bids received will be notify through the auctionListener.
     *
     * @param bidRequest contains all details needed for the bid request.
     * @param auctionListener is used to notify all errors and bids received during auction.
     * @param bidders contains list of bidders invited to bid during the auction process.
     */
    fun runAuction(
        bidRequest: BidRequest,
        auctionListener: AuctionListener,
        bidders: List<Bidder>
    ) {
        // Launch in the scope so the coroutine can be cancelled by destroy()
        scope.launch {
            // If bidders is empty, awaitAll returns an empty list and onAuctionComplete gets an
            // AuctionResult whose isValid() is false. Callbacks run on ioDispatcher, not the
            // caller's thread.
            try {
                val bidResults: List<BidProposal> = supervisorScope {
                    // Launch async calls for each Bidder and map them to a list of deferred BidProposal
                    val deferredBids: List<Deferred<BidProposal>> = bidders.map {
                        // Invites the bidder to send a bid, suspending until the result is received
                        async { inviteBid(it, bidRequest) }
                    }
                    // Wait for all deferred bids to complete and get the results
                    deferredBids.awaitAll()
                }

                // Report all collected proposals
                auctionListener.onAuctionComplete(AuctionResult(bidResults))
            } catch (e: Exception) {
                // Exceptions thrown by bidder calls reach here through awaitAll.
                auctionListener.onAuctionError(e)
            }
        }
    }

    /**
     * Invites a bidder to bid on a given bid request.
     *
     * @param bidder The bidder to invite.
     * @param bidRequest The bid request to use for getting the bidding.
     *
     * @return BidProposal containing bidder info + BiddingAd and BidResponse if successful. Otherwise, the Exception as a failed response.
     */
    internal suspend fun inviteBid(bidder: Bidder, bidRequest: BidRequest): BidProposal {
        // suspendCoroutine does not react to cancellation, so destroy() does not end a wait for
        // the bidder's listener.
        return suspendCoroutine { continuation ->

            bidder.listener = object : BidListener {
                override fun onSuccess(
                    bidResponse: BidResponse,
                    biddingAd: BiddingAd,
                ) {
                    continuation.resume(
                        BidProposal(bidder, biddingAd, Result.success(bidResponse))
                    )
                }

                // A failure resumes with a failed Result instead of throwing, so one bidder's
                // error leaves the others' bids intact.
                override fun onFailure(error: Exception) {
                    MNGDebugLog.e(
                        TAG,
                        "Bidder:${bidder::class.simpleName} fails to bid: ${error.message} "
                    )
                    continuation.resume(
                        BidProposal(bidder, null, Result.failure(error))
                    )
                }
            }

            bidder.fetchBid(bidRequest)
        }
    }

    fun destroy() {
        // Once cancelled, the scope stays cancelled, so later runAuction calls never run their
        // body.
        scope.cancel()
    }

}
