package com.zalnelia.bluestack.internal.config

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the dispatcher config of an app from the dispatcher server.
 */
class DispatcherApi {

    /**
     * The route name of the dispatcher request is the app id. [expires] is the expiry of the
     * cached config; the server answers with a fresh one whatever it is.
     */
    suspend fun getConfig(appId: String, context: Context, expires: String): Result<DispatcherConfig> =
        withContext(Dispatchers.IO) {
            DispatcherConfigFetch(appId, this@DispatcherApi, context, appId).runInScope(this)
        }

    /**
     * The dispatcher request carries no extra headers.
     */
    fun buildHeaders(context: Context, appId: String): Map<String, String> = emptyMap()
}
