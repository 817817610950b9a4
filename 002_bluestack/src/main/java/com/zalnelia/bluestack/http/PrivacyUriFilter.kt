/*
 * Rebuilds a URI without a fixed set of personal query parameters when the privacy settings
 * restrict data collection, and otherwise returns it unchanged.
 */
package com.zalnelia.bluestack.http

import android.net.Uri
import com.zalnelia.bluestack.DependencyProvider

internal abstract class PrivacyUriFilter {

    companion object {

        @JvmStatic
        fun filter(uri: Uri): Uri = stripRestrictedParams(uri)

        // Removes personal query parameters when the privacy settings require it.
        private fun stripRestrictedParams(uri: Uri): Uri {
            if (!DependencyProvider.privacySettings.isDataCollectionRestricted()) return uri
            val restrictedKeys = listOf("gender", "age", "long", "lat", "o[andadvid]")
            // The query is cleared and the kept names are re-appended in their original order; a
            // repeated name keeps only its first value.
            val builder = uri.buildUpon().clearQuery()
            for (name in uri.queryParameterNames) {
                if (name !in restrictedKeys) {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name))
                }
            }
            return builder.build()
        }
    }
}
