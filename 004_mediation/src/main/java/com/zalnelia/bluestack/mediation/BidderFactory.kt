/*
 * Supplies the bidders for an auction: a single PrebidBidder built from the context, whatever ad
 * server is passed.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.prebid.PrebidBidder

internal class BidderFactory {
    internal companion object {
        @JvmStatic
        fun createBidders(context: Context, adServer: AdServer): List<Bidder> {
            // The ad server is currently not used.
            return listOf(
                PrebidBidder(context),
            )
        }
    }
}
