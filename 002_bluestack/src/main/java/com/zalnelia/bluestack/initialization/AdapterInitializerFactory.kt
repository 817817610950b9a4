/*
 * Turns an adapter name from configuration into an AdapterInitializer. Criteo is built directly
 * and four others are loaded by reflection from fixed class names. An unknown name, or a class
 * that can't be found, yields a FallbackAdapterInitializer carrying a reason message.
 */
package com.zalnelia.bluestack.initialization

import com.zalnelia.bluestack.initialization.criteo.CriteoAdapterInitializer
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.SDKUtils

internal object AdapterInitializerFactory {
    fun create(adapterName: String): AdapterInitializer = when (adapterName) {
        "criteo" -> CriteoAdapterInitializer()
        "prebid" -> createFromClass(
            "com.zalnelia.bluestack.mediation.PrebidAdapterInitializer",
            "prebid"
        )
        "adMob" -> createFromClass(
            "com.zalnelia.bluestack.mediation.AdMobAdapterInitializer",
            "adMob"
        )
        "bidmachine" -> createFromClass(
            "com.zalnelia.bluestack.mediation.bidmachine.BidMachineAdapterInitializer",
            "bidmachine"
        )
        "applovin" -> createFromClass(
            "com.zalnelia.bluestack.mediation.applovin.AppLovinAdapterInitializer",
            "applovin"
        )
        else -> {
            // Matching is exact and case-sensitive, so "admob" or "AdMob" lands here and becomes a
            // fallback under that same name.
            FallbackAdapterInitializer(adapterName, "$adapterName isn't found")
        }
    }

    // Instantiates the adapter initializer by reflection, or a fallback when the class is absent.
    private fun createFromClass(className: String, fallbackAdapterName: String): AdapterInitializer {
        // When the class is reported absent, the app keeps running with a fallback for that
        // adapter and no instantiation is attempted.
        if (!SDKUtils.isClass(className)) {
            DebugLog.e("AdapterInitializerFactory", "$className not found")
            return FallbackAdapterInitializer(fallbackAdapterName, "$className not found")
        }
        // This needs a public no-argument constructor, and the cast throws if the class isn't an
        // AdapterInitializer.
        return Class.forName(className).getConstructor().newInstance() as AdapterInitializer
    }
}
