/*
 * Builds Google ad requests from mediation data: it checks content URLs, and it copies keywords,
 * Ad Manager custom targeting and a content URL from an extras Bundle onto any request builder.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AbstractAdRequestBuilder
import com.google.android.gms.ads.admanager.AdManagerAdRequest

object AdsUtils {
    private const val CONTENT_URL_MAX_LENGTH = 512

    fun isValidContentUrl(contentUrl: String?): Boolean {
        if (contentUrl != null) {
            // Trimming drops spaces and control characters at or below ' ', so "   " fails, while
            // 1 to 512 remaining characters pass.
            val trimmed = contentUrl.trim { it <= ' ' }
            return trimmed.isNotEmpty() && trimmed.length <= CONTENT_URL_MAX_LENGTH
        }
        return false
    }

    fun <T : AbstractAdRequestBuilder<T>> configureAdRequest(
        adRequestBuilder: T,
        mediationExtras: Bundle?,
        context: Context
    ) {
        // Null extras leave the builder untouched.
        mediationExtras?.run {
            val keywords = getString("keyword")

            if (!keywords.isNullOrEmpty()) {
                // Keywords are separated by ';', entries of the form key=value also become custom targeting
                val keywordList: Array<String> = keywords.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (keyword in keywordList) {
                    adRequestBuilder.addKeyword(keyword)
                    if (keyword.contains("=")) {
                        val keyValuePair: Array<String> = keyword.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                        // "team=red" gives key team and value red, while "a=b=c" keeps only a and
                        // b. "=x" has an empty key and "a=" has no value, so neither adds
                        // targeting.
                        val key = keyValuePair.getOrElse(0) { "" }
                        val value = keyValuePair.getOrElse(1) { "" }

                        // Only the Ad Manager builder takes custom targeting; other builders get
                        // the keyword alone.
                        if (key.isNotEmpty() && value.isNotEmpty() && adRequestBuilder is AdManagerAdRequest.Builder) {
                            adRequestBuilder.addCustomTargeting(key, value)
                        }
                    }
                }
            }
            getString("contentUrl")?.takeIf { isValidContentUrl(it) }?.let {
                adRequestBuilder.setContentUrl(it)
            }
        }
    }
}
