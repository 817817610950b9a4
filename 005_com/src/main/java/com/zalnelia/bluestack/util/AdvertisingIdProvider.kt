/*
 * Returns the advertising ID only when consent checks pass, and an empty string otherwise. Where
 * GDPR applies, consent comes from the stored TCF strings; elsewhere, it comes from the privacy
 * settings' opt-out and age-restriction flags. The ID is fetched once per instance and cached.
 * Consent is still checked on every call, so a later refusal returns empty without clearing the
 * cache.
 */
package com.zalnelia.bluestack.util

import android.content.Context

import com.zalnelia.bluestack.DependencyProvider

class AdvertisingIdProvider {
    private var cachedAdvertisingId: String = ""

    private fun hasConsent(context: Context):Boolean {
        return if(UtilsCmp.isGDPRApplies(context)) {
            hasTcfConsent(context)
        } else {
            isPrivacyAllowed()
        }
    }

    private fun hasTcfConsent(context: Context):Boolean {
        val consentString = UtilsCmp.getConsentStringTCF(context)

        if(consentString == null) {
            return false
        }

        val allowedPurposes = UtilsCmp.getIABTCFPurposeConsents(context)

        if(allowedPurposes == null) {
            return false
        }

        // Purpose 1 (the first character) must be allowed, and an age-restricted user is refused
        // even then.
        return allowedPurposes.startsWith("1") && !DependencyProvider.getPrivacySettings()
            .isAgeRestricted()
    }

    private fun isPrivacyAllowed():Boolean {
        val settings =  DependencyProvider.getPrivacySettings()
        return !settings.isOptedOut() && !settings.isAgeRestricted()
    }

    fun getAdvertisingId(context: Context): String {
        if(hasConsent(context)){
            // An empty cache means the ID has not been fetched yet, so if a fetch returns empty,
            // the next call with consent tries again.
            if(cachedAdvertisingId == "") {
                cachedAdvertisingId = SDKUtils.getAdvertisingId(context)
            }
            return cachedAdvertisingId
        } else{
        return ""
        }
    }
}
