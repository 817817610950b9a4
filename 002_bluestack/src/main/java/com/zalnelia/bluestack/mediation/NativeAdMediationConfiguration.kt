package com.zalnelia.bluestack.mediation

import android.os.Bundle
import com.zalnelia.bluestack.nativead.NativeAdPreference

/**
 * Both bundles default to new empty instances, so only the native ad preference must be supplied.
 */
class NativeAdMediationConfiguration
/**
 * Constructs a [com.zalnelia.bluestack.mediation.NativeAdMediationConfiguration].
 *
 * @param serverParameters The server parameters.
 * @param mediationExtras The mediation extras.
 * @param nativeAdPreference The native ad preference that needs to be used to load
 * ad.
 */(
    serverParameters: Bundle = Bundle(),
    mediationExtras: Bundle = Bundle(),
    /* nativeAdPreference -
     Contains metadata of native ad that needs to be loaded */
    /**
     * Returns the native ad preference containing metadata about the native ad
     * that needs to be loaded.
     */
    val nativeAdPreference: NativeAdPreference
) : MediationConfiguration(serverParameters, mediationExtras)
