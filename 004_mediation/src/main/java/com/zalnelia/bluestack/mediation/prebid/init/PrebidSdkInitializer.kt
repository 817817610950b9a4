package com.zalnelia.bluestack.mediation.prebid.init

import android.content.Context
import com.zalnelia.bluestack.mediation.prebid.config.PrebidConfiguration
import com.zalnelia.bluestack.util.DebugLog as MNGDebugLog
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.InitializationStatus

/**
 * getServer() is joined directly with "status" and "openrtb2/auction", so it must end with a path
 * separator or the endpoints run together.
 */
class PrebidSdkInitializer(
    private val context: Context,
    private val configuration: PrebidConfiguration
) {
    private val TAG: String = PrebidSdkInitializer::class.java.simpleName
    /**
     * Initializes the Prebid SDK with the provided configuration.
     *
     * @param onComplete Callback invoked when initialization completes
     */
    fun initialize(onComplete: (InitializationStatus) -> Unit) {
        // Set Prebid account ID
        PrebidMobile.setPrebidServerAccountId(configuration.accountId)

        // Configure server URLs
        PrebidMobile.setCustomStatusEndpoint(configuration.server + "status")

        // Configure privacy settings
        PrebidMobile.setShareGeoLocation(configuration.shareGeoLocation)

        // Configure OMSDK if partner info is provided
        if (configuration.omPartnerName != null && configuration.omPartnerVersion != null) {
            // Partner name and version are set together: if either is null, neither is set.
            TargetingParams.setOmidPartnerName(configuration.omPartnerName)
            TargetingParams.setOmidPartnerVersion(configuration.omPartnerVersion)
        }

        // Enable debug mode if specified
        if (configuration.isDebugEnabled) {
            // Debug is only ever switched on here; a false flag leaves whatever global Prebid
            // debug settings were already in place.
            PrebidMobile.setPbsDebug(true)
            PrebidMobile.setLogLevel(PrebidMobile.LogLevel.DEBUG)
        }

        // Initialize the SDK with auction endpoint
        PrebidMobile.initializeSdk(
            context,
            configuration.server + "openrtb2/auction"
        ) { status ->
            if (status == InitializationStatus.SUCCEEDED) {
                MNGDebugLog.d(TAG, "SDK initialized successfully!")
            } else {
                MNGDebugLog.e(TAG, "SDK initialization error: $status\n${status.description}")
            }
            // Runs for every status, failures included, so callers must check the status
            // themselves.
            onComplete(status)
        }
    }
}
