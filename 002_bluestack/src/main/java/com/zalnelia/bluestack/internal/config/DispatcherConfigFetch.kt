/*
 * Fetches the dispatcher configuration over HTTP and returns the outcome as a Result rather than
 * throwing. runInScope requests the init URL built from the given url, with headers that
 * dispatcherApi builds from the context and app id. It parses the body only on the OK status code
 * and then sets the response's expiry on the config.
 */
package com.zalnelia.bluestack.internal.config

import android.content.Context

import com.zalnelia.bluestack.global.Constants
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.HttpClient

import kotlinx.coroutines.CoroutineScope

internal class DispatcherConfigFetch(
    private val url: String,
    private val dispatcherApi: DispatcherApi,
    private val context: Context,
    private val appId: String
) {
    suspend fun runInScope(scope: CoroutineScope): Result<DispatcherConfig> {
        return try {
            val response = HttpClient.execute(
                Constants.WebService.initUrl(this.url),
                dispatcherApi.buildHeaders(context, appId)
            )
            DebugLog.d(
                "DispatcherApi",
                "Received response from dispatcher"
            )
            if (response.statusCode() == Constants.STATUS_CODE_OK) {
                val config = DispatcherConfigParser.parse(response.responseBody)
                if (config != null) {
                    // The expiry comes from the HTTP response and replaces any value the parsed
                    // config already held.
                    config.expires = response.expires()
                    Result.success(config)
                } else {
                    // A null from the parser means the body could not be read as a config, so this
                    // is reported as a failure result.
                    Result.failure(Exception("Unable to parse config json"))
                }
            } else {
                Result.failure(Exception("Failed with status code: ${response.statusCode()}"))
            }
        } catch (e: Exception) {
            // Exceptions from the request or the parser end up here as a failure instead of
            // propagating to the caller.
            Result.failure(e)
        }
    }

}
