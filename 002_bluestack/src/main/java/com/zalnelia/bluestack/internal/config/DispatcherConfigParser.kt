/*
 * Decodes dispatcher config JSON, skipping unknown keys, and keeps the last decoded result between
 * calls.
 */
package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.util.DebugLog
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal object DispatcherConfigParser {
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private var cachedConfig: DispatcherConfig? = null

    fun parse(configJsonString: String): DispatcherConfig? {
        try {
            cachedConfig = json.decodeFromString<DispatcherConfig?>(configJsonString)
        } catch (
            e: Exception,
        ) {
            DebugLog.e("DispatcherConfigParser", e.message, e)
        }

        // After a decode error this still returns the previous parse's result, or null if none
        // succeeded.
        return cachedConfig
    }
}
