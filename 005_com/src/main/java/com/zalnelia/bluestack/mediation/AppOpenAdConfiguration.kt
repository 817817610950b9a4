package com.zalnelia.bluestack.mediation

import android.content.Context

class AppOpenAdConfiguration(
    context: Context,
    val appName: String,
    val appIcon: String,
    val actionText: String,
    val advTag: String,
    serverParams: Map<String, Any?>,
    localParams: Map<String, Any?>,
    adType: Int,
    val pltTimeOutInMS: Int
) : MediationBaseConfiguration(context, serverParams, localParams, adType) {

    /**
     * The defaults are a timeout of 60 and a retry count of 8, exposed as a property and a
     * function, and a size of 16 (dp: the corner radius and bottom strip of the app-open layout).
     */
    companion object Defaults {

        private const val DEFAULT_TIMEOUT = 60
        private const val DEFAULT_RETRY_COUNT = 8
        private const val DEFAULT_SIZE = 16f

        val defaultTimeout: Int
            get() = DEFAULT_TIMEOUT

        fun getDefaultRetryCount() = DEFAULT_RETRY_COUNT

        val defaultSize: Float
            get() = DEFAULT_SIZE
    }
}
