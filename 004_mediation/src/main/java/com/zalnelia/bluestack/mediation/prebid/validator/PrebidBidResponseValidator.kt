/*
 * Checks a Prebid BidResponse by requiring a winning bid, ad markup (or, for video, a notice URL
 * instead) and a positive price. A missing winning bid returns at once; otherwise the markup and
 * price errors are both collected.
 */
package com.zalnelia.bluestack.mediation.prebid.validator

import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

internal class PrebidBidResponseValidator : Validator<BidResponse> {

    override fun validate(model: BidResponse): ValidationResult {
        val errors = mutableListOf<ValidationError>()
        val winningBid = model.winningBid
        if (winningBid == null) {
            errors.add(ValidationError("Winning Bid", "not found"))
            return ValidationResult(errors)
        }

        if (winningBid.adm.isNullOrEmpty()) {
            // A video bid may have an empty adm as long as nurl is present, but a non-video bid
            // always needs adm.
            if (model.isVideo) {
                if (winningBid.nurl.isNullOrEmpty()) {
                    errors.add(ValidationError("Bid ADM and NURL", "both cannot be empty for video format."))
                }
            } else {
                errors.add(ValidationError("Bid ADM", "cannot be empty for banner format."))
            }
        }

        // A price of 0.0 or below fails, and the price is included in the message.
        if (winningBid.price <= 0.0) {
            errors.add(ValidationError("Bid CPM", "cannot be <= 0.0, provided CPM: ${winningBid.price}"))
        }
        return ValidationResult(errors)
    }
}
