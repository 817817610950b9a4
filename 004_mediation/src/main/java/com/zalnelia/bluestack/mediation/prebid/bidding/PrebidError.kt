/*
 * Failure kinds, each with a fixed message, that can be turned into an Exception extended by a
 * cause or a reason.
 */
package com.zalnelia.bluestack.mediation.prebid.bidding

enum class PrebidError(val message: String) {
    INVALID_ACCOUNT_ID("Prebid account id can't be empty or missing"),
    INVALID_SERVER_URL("Prebid server can't be empty or missing"),
    SDK_INITIALIZATION_FAILED("Prebid SDK not initialized");

    /**
     * A cause takes priority over reason. For example, SDK_INITIALIZATION_FAILED with reason "x"
     * gives "Prebid SDK not initialized: x".
     */
    fun toException(cause: Throwable? = null, reason: String? = null): Exception {
        return cause?.let { Exception("$message: ${it.message}", it) } ?: Exception(
            if (reason?.isNotEmpty() == true) "$message: $reason" else message
        )
    }
}
