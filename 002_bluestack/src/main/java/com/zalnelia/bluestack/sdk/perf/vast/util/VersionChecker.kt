package com.zalnelia.bluestack.sdk.perf.vast.util

/**
 * Validates VAST protocol version compatibility.
 */
object VersionChecker {
    
    /**
     * Returns true when the version is missing, has no parseable major number, or is at least 4.1.
     */
    @JvmStatic
    fun isSupportedVersion(version: String?): Boolean {
        if (version.isNullOrBlank()) return true
        
        // Only the first two dot-separated parts are read, so "4.0.2" gives major 4, minor 0 and
        // is rejected.
        val parts = version.trim().split(".")
        val major = parseVersionComponent(parts, 0)
        val minor = parseVersionComponent(parts, 1)
        
        return when {
            // A major of 0 means none could be parsed, e.g. "x.y", and is accepted.
            major == 0 -> true
            major > 4 -> true
            major == 4 -> minor >= 1
            else -> false
        }
    }

    /**
     * Keeps only leading digits, so " 1beta" gives 1; a missing or non-digit part gives 0.
     */
    private fun parseVersionComponent(parts: List<String>, index: Int): Int =
        parts.getOrNull(index)
            ?.trim()
            ?.takeWhile { it.isDigit() }
            ?.toIntOrNull()
            ?: 0
}
