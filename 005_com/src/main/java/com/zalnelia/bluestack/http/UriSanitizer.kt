package com.zalnelia.bluestack.http

import android.net.Uri
import com.zalnelia.bluestack.DependencyProvider

internal abstract class UriSanitizer {

    companion object {

        @JvmStatic
        fun sanitize(uri: Uri): Uri {
            return uri.filterQuery()
        }
    }
}

/**
 * This method scrubs out the query parameters that shouldn't be sent
 * when privacy mode is on.
 */
private fun Uri.filterQuery(): Uri {
    if (DependencyProvider.getPrivacySettings().let { it.isOptedOut() || it.isAgeRestricted() }) {
        val doNotSend = listOf("gender", "age", "long", "lat", "o[andadvid]")
        // The whole query is cleared and rebuilt from the kept names. Path and fragment stay
        // unchanged.
        val builder = this.buildUpon().clearQuery()
        this.queryParameterNames.forEach { key: String ->
            if (!doNotSend.contains(key)) {
                // getQueryParameter gives only the first value, so "a=1&a=2" comes back as "a=1".
                builder.appendQueryParameter(key, this.getQueryParameter(key))
            }
        }
        return builder.build()
    }
    return this // don't filter anything if privacy mode is off
}
