/*
 * Keys under which an AdServer's params hold the Prebid request and impression ids.
 */
package com.zalnelia.bluestack.mediation

internal object BiddingParams {
    const val PREBID_REQUEST = "request"
    const val PREBID_IMPRESSION = "impression"
}
