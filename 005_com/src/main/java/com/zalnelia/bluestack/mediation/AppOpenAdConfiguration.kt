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
     * A size of 16 (dp: the corner radius and bottom strip of the app-open layout).
     */
    companion object Defaults {

        private const val DEFAULT_SIZE = 16f

        val defaultSize: Float
            get() = DEFAULT_SIZE
    }
}
