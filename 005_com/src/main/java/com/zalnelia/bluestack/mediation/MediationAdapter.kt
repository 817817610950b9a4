/*
 * Contract each partner adapter implements. It reports the partner SDK name and version and its
 * own version, and loads app-open and rewarded ads. Each load takes its format's configuration and
 * reports through a load listener typed to that ad.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
interface MediationAdapter {
    val partnerSDKInfo: PartnerSDKInfo
    val adapterVersion: String

    fun loadAppOpenAd(
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>
    )

    fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>
    )
}
