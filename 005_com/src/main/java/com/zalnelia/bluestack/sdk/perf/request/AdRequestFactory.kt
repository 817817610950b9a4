/*
 * Turns an app-open mediation configuration into a RequestBuilder: the server's s parameter, ids
 * of app-open ads already seen, optional targeting fields, and an ad size equal to the screen
 * minus insets and fixed layout margins. The class only holds the companion function, which is
 * called statically.
 */
package com.zalnelia.bluestack.sdk.perf.request

import android.app.Activity
import android.content.Context
import com.zalnelia.bluestack.mediation.AppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.WindowInsetsHelper
import com.zalnelia.bluestack.util.WindowInsetsHelper.DisplayCutoutInsets
import com.zalnelia.bluestack.util.WindowInsetsHelper.SystemBarInsets

abstract class AdRequestFactory {

    companion object {
        /**
         * adPreferences defaults to a new instance on the given context; it supplies the ids of
         * app-open ads already seen.
         */
        fun createRequestBuilder(
            context: Context, mediationAppOpenAdConfiguration: AppOpenAdConfiguration, adPreferences: AdPreferences = AdPreferences(
                context)): RequestBuilder {
            val previouslySeenAdIds = adPreferences.seenAppOpenAdId
            // The s server parameter is cast to String; a missing or null entry falls back to an
            // empty string, while a non-string value throws ClassCastException.
            val s = mediationAppOpenAdConfiguration.serverParams["s"] as String? ?: ""
            val requestBuilder = RequestBuilder(context, s, previouslySeenAdIds)

            mediationAppOpenAdConfiguration.location?.let {
                requestBuilder.latitude = it.latitude
                requestBuilder.longitude = it.longitude
            }

            mediationAppOpenAdConfiguration.age?.let { requestBuilder.age = it.toInt().toString() }

            mediationAppOpenAdConfiguration.gender?.let {
                // Only male and female map to the request's gender; any other value sets it to
                // null.
                requestBuilder.gender = when (it) {
                    Gender.GenderMale -> com.zalnelia.bluestack.sdk.perf.util.Gender.MALE
                    Gender.GenderFemale -> com.zalnelia.bluestack.sdk.perf.util.Gender.FEMALE
                    else -> null
                }
            }

            mediationAppOpenAdConfiguration.keyword?.let { requestBuilder.keyWord = it }

            // Insets are read only from an Activity; any other context uses empty insets.
            val isActivity = context is Activity

            val displayCutoutInsets: WindowInsetsHelper.DisplayCutoutInsets =
                if (isActivity) WindowInsetsHelper.getDisplayCutoutInsets(context as Activity) else DisplayCutoutInsets.getEmpty()
            val systemBarInsets: WindowInsetsHelper.SystemBarInsets =
                if (isActivity) WindowInsetsHelper.getSystemBarInsets(context as Activity) else SystemBarInsets.getEmpty()
            // For each side the larger of the cutout and system-bar insets is taken, not their
            // sum: a 30 top cutout with a 24 status bar reserves 30, not 54.
            val insetLeft = Math.max(displayCutoutInsets.left, systemBarInsets.left)
            val insetRight = Math.max(displayCutoutInsets.right, systemBarInsets.right)
            val insetTop = Math.max(displayCutoutInsets.top, systemBarInsets.top)
            val insetBottom = Math.max(displayCutoutInsets.bottom, systemBarInsets.bottom)

            with(requestBuilder) {
                // Width removes the left and right insets; height also removes the fixed top inset
                // and the card bottom padding. For example, an 891-high screen with top 30, bottom
                // 48, top inset 60 and padding 16 gives a height of 737.
                setAdSize(
                    PerfUtils.getScreenWidthDP(context) - insetLeft - insetRight,
                    PerfUtils.getScreenHeightDP(context) - MediationAppOpenAdConfiguration.adTopInset - insetTop - insetBottom - MediationAppOpenAdConfiguration.adContainerCardBottomPadding
                )
                enableVast()
                enableVideo()
                setSCWH()
            }

            return requestBuilder
        }
    }
}
