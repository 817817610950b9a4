package com.zalnelia.bluestack.http

import com.zalnelia.bluestack.DependencyProvider

internal abstract class HeaderSanitizer {

    companion object {

        @JvmStatic
        fun sanitize(header: Map<String, String>): Map<String, String> {
            return header.filterHeaders()
        }
    }
}

/**
 * This method scrubs out the headers that shouldn't be sent
 * when privacy mode is on.
 */
private fun Map<String, String> .filterHeaders(): Map<String, String> {
    return if (DependencyProvider.getPrivacySettings().let { it.isOptedOut() || it.isAgeRestricted() }) {
        val doNotSend = listOf("android-id")
        // Keys are matched exactly and case-sensitively, so an "Android-Id" header is still sent.
        this.filterKeys { !doNotSend.contains(it) }
    } else this
}
