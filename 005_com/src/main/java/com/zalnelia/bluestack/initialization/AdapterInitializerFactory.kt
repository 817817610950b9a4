/*
 * Picks an AdapterInitializer for a mediation name. "criteo" is built directly, while "adMob" and
 * "prebid" go through reflection. An unknown name or an absent class yields a
 * ProviderAdapterInitializer holding a "not found" message, so callers get an initializer instead
 * of an exception from a missing class.
 */
package com.zalnelia.bluestack.initialization

import com.zalnelia.bluestack.initialization.criteo.CriteoAdapterInitializer
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.SDKUtils

/**
 * AdapterInitializerFactory creates AdapterInitializers
 * based on the provider name. It checks that the class to be initialized
 * exists using {@link SDKUtils}.
 */
internal object AdapterInitializerFactory {
    private fun instantiate(
        className: String,
        adapterName: String,
    ): AdapterInitializer = if (!SDKUtils.isClass(className)) {
        DebugLog.e("AdapterInitializerFactory", "$className not found")
        ProviderAdapterInitializer(adapterName, "$className not found")
    } else {
        // Needs a public no-argument constructor, and a class that does not implement
        // AdapterInitializer fails the cast.
        Class.forName(className).getConstructor().newInstance() as AdapterInitializer
    }

    fun forAdapter(adapterName: String): AdapterInitializer = when (adapterName) {
        "adMob" -> instantiate("com.zalnelia.bluestack.mediation.AdMobAdapterInitializer", "adMob")
        "criteo" -> CriteoAdapterInitializer()
        "prebid" -> instantiate("com.zalnelia.bluestack.mediation.PrebidAdapterInitializer", "prebid")
        else -> ProviderAdapterInitializer(adapterName, "$adapterName isn't found")
    }
}
