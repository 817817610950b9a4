/*
 * Returns the dispatcher config for an app, using the DataStore copy unless it is stale or
 * unreadable, in which case the server is asked. A fetched config is applied through SdkConfig and
 * then cached; if the fetch fails, the old copy is returned when its app ID and SDK version still
 * match. Only the first value from the DataStore flow is taken, so each call produces one result.
 */
package com.zalnelia.bluestack.internal.config

import android.content.Context
import androidx.datastore.core.DataStore
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DispatcherConfigRepository(
    private val configDataStore: DataStore<DispatcherConfig>,
    private val dispatcherApi: DispatcherApi,
    private val adSharedPreferences: AdSharedPreferences,
) {
    private val tag = "DispatcherConfigRepository"

    suspend fun loadCachedConfig(
        appId: String,
        context: Context,
    ): Result<DispatcherConfig> =
        configDataStore.data
            .map { config ->
                // A stale cached config is replaced by a fresh one from the server
                if (isCacheStale(config, appId)) {
                    fetchConfig(appId, context, config)
                } else {
                    Result.success(config)
                }
            }
            .catch { e ->
                DebugLog.d(tag, "fail to read config from the cache: ${e.message}")
                // An empty placeholder stands in for the unreadable cache, so the server request
                // receives its expires value.
                emit(fetchConfig(appId, context, DispatcherConfig(placements = emptyList())))
            }.first()

    private suspend fun fetchConfig(
        appId: String,
        context: Context,
        cachedConfig: DispatcherConfig,
    ): Result<DispatcherConfig> {
        DebugLog.d(tag, "fetching new config from the server")

        return dispatcherApi
            .getConfig(appId, context, cachedConfig.expires)
            .onSuccess { config ->
                SdkConfig.configure(config, adSharedPreferences, appId)
                saveConfigToCache(config)
            }.onFailure {
                DebugLog.d(
                    tag,
                    "fail to fetch config from the server: ${it.message}",
                )

                if (isCacheValid(cachedConfig, appId)) {
                    DebugLog.d(tag, "use config from the cache as fallback")

                    // onFailure is inline, so this return leaves fetchConfig itself.
                    return Result.success(cachedConfig)
                }

                return Result.failure(it)
            }
    }

    private suspend fun saveConfigToCache(config: DispatcherConfig): DispatcherConfig {
        try {
            configDataStore.updateData {
                config
            }
            DebugLog.d(tag, "New config has been cached successfully")
        } catch (e: Exception) {
            DebugLog.d(tag, "fail to save config into cache: ${e.message}")
        }
        return config
    }

    /**
     * Any one of three conditions forces a fetch: a cached appId of 123 requested as 456 is stale
     * even when it has not expired.
     */
    private fun isCacheStale(
        cachedConfig: DispatcherConfig,
        appId: String,
    ): Boolean =
        cachedConfig.isExpired() ||
                cachedConfig.appId.toString() != appId ||
                MobileAds.getVersion() != adSharedPreferences.getSDKVersion()


    /**
     * Expiry is ignored here, so an expired copy for the same app and SDK version can still serve
     * as the fallback.
     */
    private fun isCacheValid(cachedConfig: DispatcherConfig, appId: String): Boolean {
        return cachedConfig.appId.toString() == appId && MobileAds.getVersion() == adSharedPreferences.getSDKVersion()
    }
}
