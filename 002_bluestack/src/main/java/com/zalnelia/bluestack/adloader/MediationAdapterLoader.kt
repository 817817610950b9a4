package com.zalnelia.bluestack.adloader

import com.zalnelia.bluestack.mediation.BluestackMediationAdapter
import com.zalnelia.bluestack.mediation.MediationAdapter

/**
 * Utility for loading mediation adapters dynamically by name.
 *
 * This class provides a type-safe way to instantiate mediation adapters based on their string representation
 */
internal abstract class MediationAdapterLoader {

    companion object {

        /**
         * Loads a mediation adapter instance by name.
         *
         * This method maps string adapter names to their corresponding mediation adapter
         * implementations. Apart from "mngperf", they are instantiated via reflection and
         * must have a no-argument constructor.
         *
         * @param adapterName The adapter identifier (e.g., "dfp", "adMob", "bidmachine", "applovin", "mngperf")
         * @return Result containing the adapter instance, or an exception if the adapter name is invalid or instantiation fails
         */
        fun loadAdapter(adapterName: String): Result<MediationAdapter> {
            // Names match case-sensitively: "adMob" is accepted but "admob" falls through to the
            // failure branch.
            return when (adapterName) {
                "dfp" -> instantiateAdapter("com.zalnelia.bluestack.mediation.AdManagerMediationAdapter")
                "adMob" -> instantiateAdapter("com.zalnelia.bluestack.mediation.AdMobMediationAdapter")
                "bidmachine" -> instantiateAdapter("com.zalnelia.bluestack.mediation.bidmachine.BidMachineMediationAdapter")
                "applovin" -> instantiateAdapter("com.zalnelia.bluestack.mediation.applovin.AppLovinMediationAdapter")
                "mngperf" -> Result.success(BluestackMediationAdapter.create())
                else -> Result.failure(Exception("invalid adapter name: $adapterName"))
            }
        }

        /**
         * Instantiates a mediation adapter from its fully qualified class name.
         *
         * Uses Java reflection to create an instance of the specified class. The class must
         * implement [MediationAdapter] and have a no-argument constructor accessible.
         *
         * @param className The fully qualified class name of the adapter (e.g., "com.zalnelia.bluestack.mediation.AdMobMediationAdapter")
         * @return Result containing the instantiated adapter, or an exception if instantiation fails
         */
        private fun instantiateAdapter(className: String): Result<MediationAdapter> {
            return try {
                // A missing class (adapter module not bundled), no accessible no-argument
                // constructor, or a class not implementing MediationAdapter is caught as an
                // exception and reported as a failure.
                val clazz = Class.forName(className).getDeclaredConstructor().newInstance() as MediationAdapter
                Result.success(clazz)
            } catch (e: Exception) {
                // Only the message of the underlying exception is kept; it is not attached as the
                // cause.
                Result.failure(Exception("Failed to instantiate adapter: $className \u2014 ${e.message}"))
            }
        }
    }
}
