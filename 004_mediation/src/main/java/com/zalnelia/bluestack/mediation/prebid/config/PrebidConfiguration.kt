package com.zalnelia.bluestack.mediation.prebid.config

import com.zalnelia.bluestack.mediation.prebid.bidding.PrebidError
import com.zalnelia.bluestack.config.AdapterInitConfig
import kotlinx.serialization.json.jsonPrimitive

data class PrebidConfiguration(
    /**
     * Prebid account ID
     */
    val accountId: String,
    /**
     * Prebid server URL
     */
    val server: String,
    /**
     * Open Measurement partner name
     */
    val omPartnerName: String?,
    /**
     * Open Measurement partner version
     */
    val omPartnerVersion: String?,
    /**
     * Share geolocation data
     */
    val shareGeoLocation: Boolean = true,
    /**
     * Enables debug mode
     */
    val isDebugEnabled: Boolean = false
) {
    companion object {
        /**
         * The account id is checked before the server. An empty string counts as missing, and only
         * the first missing field is reported.
         */
        @JvmStatic
        fun fromAdapterInitConfig(adapterInitConfig: AdapterInitConfig): Result<PrebidConfiguration> {
            val accountId = adapterInitConfig.params["account"]?.jsonPrimitive?.content
            if (accountId.isNullOrEmpty()) {
                return Result.failure(Exception(PrebidError.INVALID_ACCOUNT_ID.message))
            }

            val server = adapterInitConfig.params["server"]?.jsonPrimitive?.content
            if (server.isNullOrEmpty()) {
                return Result.failure(Exception(PrebidError.INVALID_SERVER_URL.message))
            }

            // The result always has geolocation sharing off, and debug mode keeps its default (off).
            return Result.success(
                PrebidConfiguration(
                    accountId,
                    server,
                    adapterInitConfig.omPartnerName,
                    adapterInitConfig.omPartnerVersion,
                    shareGeoLocation = false
                )
            )
        }
    }
}
