package com.zalnelia.bluestack.util

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider

class AdvertisingIdProvider {

    private var advertisingId: String = ""

    private fun isTrackingAllowed(context: Context): Boolean {
        return if (UtilsCmp.isGDPRApplies(context)) {
            hasGdprConsent(context)
        } else {
            isNonGdprTrackingAllowed()
        }
    }

    /**
     * GDPR-regulated traffic: require a TCF consent string, consent to purpose 1 (first character
     * of the purpose consents is "1"), and no publisher opt-out.
     */
    private fun hasGdprConsent(context: Context): Boolean {
        val consentString = UtilsCmp.getConsentStringTCF(context)
        if (consentString == null) return false
        val purposeConsents = UtilsCmp.getIABTCFPurposeConsents(context)
        // Purpose 1 (storage) is the first character of the purpose consent string.
        if (purposeConsents?.startsWith("1") != true) return false
        return !DependencyProvider.getPrivacySettings().isOptedOut
    }

    /**
     * Non-GDPR-regulated traffic: allowed unless do-not-sell or the publisher opt-out is set.
     */
    private fun isNonGdprTrackingAllowed(): Boolean {
        val privacySettings = DependencyProvider.getPrivacySettings()
        return !privacySettings.isDoNotSell && !privacySettings.isOptedOut
    }

    fun getAdvertisingId(context: Context): String {
        // Consent is re-checked on every call, so a cached id is withheld once tracking is no
        // longer allowed.
        return if (isTrackingAllowed(context)) {
            // The id is cached only when non-empty; an empty result is fetched again on the next
            // allowed call.
            if (this.advertisingId == "") {
                this.advertisingId = SDKUtils.getAdvertisingId(context)
            }
            this.advertisingId
        } else {
            ""
        }
    }
}
