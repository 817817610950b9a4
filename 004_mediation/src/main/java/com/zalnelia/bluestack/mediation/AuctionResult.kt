package com.zalnelia.bluestack.mediation

/**
 *
 * Auction result containing all bids proposals
 *
 */
class AuctionResult(private val bidProposals: List<BidProposal> = emptyList()) {

    /**
     * Returns the winner among the list of BidProposal
     *
     * @return winner BidProposal
     */
    fun getWinner(): BidProposal? {
        // Failed bids are dropped first. A success whose cpm is null ranks as 0.0, ties keep the
        // earliest proposal, and an empty list gives null.
        return bidProposals
            .filter{ it.response.isSuccess }
            .maxByOrNull { it.response.getOrNull()?.cpm ?: 0.0 }
    }

    fun isValid(): Boolean = bidProposals.any { it.response.isSuccess }

    fun errors(): List<Exception> = bidProposals
        .filter { it.response.isFailure }
        .map { it.response.exceptionOrNull() as Exception }

    fun message(): String {
        val errors = errors()
        // Failure messages are joined with "; "; a null message shows as "null".
        return if (errors.isEmpty()) "No auction errors" else errors.joinToString("; ") { it.message.toString() }
    }
}
