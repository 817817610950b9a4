/*
 * Settings for an app-open request, adding app name, icon, action text and ad tag to the shared
 * fields. Unlike the other formats, both parameter maps default to empty. The timeoutInMS argument
 * becomes the inherited timeoutInMillis.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
class MediationAppOpenAdConfiguration(
    context: Context,
    val appName: String,
    val appIcon: String,
    val actionText: String,
    val advTag: String,
    serverParams: Map<String, String> = emptyMap(),
    localParams: Map<String, Any> = emptyMap(),
    timeoutInMS: Int,
    privacy: MediationPrivacyState? = null
) : MediationAdConfiguration(context, serverParams, localParams, timeoutInMS, privacy) {

    /**
     * Layout measures. The names ending in IN_DP are constants in dp, while adTopInset and
     * adContainerCardBottomPadding are plain vals with no stated unit.
     */
    companion object {
        val adTopInset = 60
        const val APP_BRAND_VIEW_HEIGHT_IN_DP = 32
        const val AD_TAG_VIEW_HEIGHT_IN_DP = 24
        const val SEPARATOR_HEIGHT_IN_DP = 4
        val adContainerCardBottomPadding = 8
    }

}
