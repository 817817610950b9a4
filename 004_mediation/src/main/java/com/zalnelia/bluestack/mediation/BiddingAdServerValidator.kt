/*
 * Checks that an AdServer config can be used for Prebid bidding and collects every problem into a
 * ValidationResult, where an empty error list means valid. A non-Prebid adapter yields one error
 * at once. Otherwise the checks run in two rounds: first that the impression and request keys are
 * present, then, only if both are, that each is a non-empty String.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.BiddingParams.PREBID_IMPRESSION
import com.zalnelia.bluestack.mediation.BiddingParams.PREBID_REQUEST
import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator

internal class BiddingAdServerValidator : Validator<AdServer> {

    override fun validate(model: AdServer): ValidationResult {
        val errors: MutableList<ValidationError> = mutableListOf()

        // Case-insensitive match, so "Prebid" and "PREBID" pass. Any other adapter returns at once,
        // and its params are not checked.
        if (model.adapter.lowercase() != "prebid".lowercase()) {
            errors.add(
                ValidationError(
                    "Ad Server",
                    "is invalid or not supported, provided value: ${model.adapter}"
                )
            )
            return ValidationResult(errors)
        }

        return model.params.run {
            // A key mapped to null counts as absent, just like a missing key.
            if (!containsKey("impression") || get("impression") == null) {
                errors.add(ValidationError("Prebid 'impression' parameter", "not found"))
            }
            if (!containsKey("request") || get("request") == null) {
                errors.add(ValidationError("Prebid 'request' parameter", "not found"))
            }

            // Returning here keeps a missing key from being reported twice, once as not found and
            // again as missing or empty.
            if (errors.isNotEmpty()) {
                return@run ValidationResult(errors)
            }

            // A value that is not a String casts to null and is reported like an empty one. For
            // example, request = "" with a valid impression gives exactly one error.
            val requestKey = model.params[PREBID_REQUEST] as? String
            if (requestKey.isNullOrEmpty()) {
                errors.add(ValidationError("Prebid 'request' parameter", "is missing or empty"))
            }

            val impressionKey = model.params[PREBID_IMPRESSION] as? String
            if (impressionKey.isNullOrEmpty()) {
                errors.add(ValidationError("Prebid 'impression' parameter", "is missing or empty"))
            }
            return ValidationResult(errors)
        }
    }
}
