/*
 * Checks a BidRequest before it is sent through Prebid. It checks the ad type, the placement and
 * stored request id, the banner frame size when one is given, and whether a request builder can be
 * built from the params. All three checks add to one shared error list, and validate returns that
 * list wrapped in a ValidationResult, so a single call can report several problems at once.
 */
package com.zalnelia.bluestack.mediation.prebid.validator

import android.os.Bundle
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.mediation.prebid.config.ConfigurationHandler
import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator

internal class PrebidBidRequestValidator : Validator<BidRequest> {

    override fun validate(model: BidRequest): ValidationResult {
        val errors = mutableListOf<ValidationError>()
        validateAdType(model, errors)
        validateParams(model, errors)
        validateRequestBuilder(model.params, errors)

        return ValidationResult(errors)
    }

    private fun validateAdType(bidRequest: BidRequest, errors: MutableList<ValidationError>) {
        // Only banner and interstitial pass here; any other type adds one error, but the other
        // checks still run.
        if (bidRequest.adType == BiddingAdType.BANNER || bidRequest.adType == BiddingAdType.INTERSTITIAL) return

        errors.add(ValidationError("Ad Type", "unsupported: ${bidRequest.adType}"))
    }

    private fun validateParams(bidRequest: BidRequest, errors: MutableList<ValidationError>) {
        val adParams = bidRequest.params

        // Each early return ends this method, so at most one error comes from the placement and
        // stored request id checks; for example, an empty placementId hides a missing
        // stored_request_id.
        if (bidRequest.placementId.isEmpty()) {
            errors.add(ValidationError("Config Id", "cannot be empty"))
            return
        }

        val requestId = adParams?.getString("stored_request_id")
        if (requestId == null) {
            errors.add(ValidationError("Stored Request Id", "cannot be null"))
            return
        }
        if (requestId.isEmpty()) {
            errors.add(ValidationError("Stored Request Id", "cannot be empty"))
            return
        }

        // Frame size is checked only for banners, so interstitials skip it.
        if (adParams == null || bidRequest.adType != BiddingAdType.BANNER) return

        val containsFrameWidth = adParams.containsKey("frame_width")
        val containsFrameHeight = adParams.containsKey("frame_height")
        when {
            // xor is true when exactly one key is present, so a width alone adds an error, while
            // having neither key passes without any error.
            containsFrameWidth xor containsFrameHeight ->
                errors.add(ValidationError("Frame Size for Banner", "both width and height must be provided together"))

            containsFrameWidth && containsFrameHeight -> {
                val frameWidth = adParams.getInt("frame_width")
                val frameHeight = adParams.getInt("frame_height")
                // Zero or negative values fail, so 320x0 is rejected.
                if (frameWidth <= 0 || frameHeight <= 0) {
                    errors.add(ValidationError("Frame Size for Banner", "width and height must be > 0, provided: ${frameWidth}x$frameHeight"))
                }
            }
        }
    }

    private fun validateRequestBuilder(params: Bundle?, errors: MutableList<ValidationError>) {
        // This runs even when params is null, in which case ConfigurationHandler receives null.
        val requestBuilder = ConfigurationHandler(params).getRequestBuilder()
        if (requestBuilder == null) {
            errors.add(ValidationError("Request Builder", "not found in params"))
        }
    }
}
