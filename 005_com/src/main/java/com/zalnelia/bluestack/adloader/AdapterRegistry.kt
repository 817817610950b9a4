/*
 * Maps an ad server name to a new loader instance. Only "mngperf" is recognized; any other name
 * yields a failed Result, which the waterfall logs, tracks and skips.
 */
package com.zalnelia.bluestack.adloader

import com.zalnelia.bluestack.mediation.DefaultAppOpenLoader

internal abstract class AdapterRegistry {
    companion object {
        fun getAdapter(adServerName: String): Result<Any> {
            return when (adServerName) {
                "mngperf" -> Result.success(DefaultAppOpenLoader.DefaultLoaderFactory.create())
                else -> Result.failure(Exception("invalid ad server name: $adServerName"))
            }
        }
    }
}
