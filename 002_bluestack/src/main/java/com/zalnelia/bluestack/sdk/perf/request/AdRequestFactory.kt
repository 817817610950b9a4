/*
 * Turns an app open or rewarded mediation configuration into a RequestBuilder for the ad server.
 * createRequest picks a per-format builder by the configuration's type. Each builder starts from
 * buildBaseRequest, which sets the server parameter "s", the seen ad id from AdPreferences and any
 * targeting fields. It then sets a size from computeAdSize and turns on video and VAST. Any other
 * configuration type yields a failed Result instead of throwing.
 */
package com.zalnelia.bluestack.sdk.perf.request

import android.app.Activity
import android.content.Context
import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils
import com.zalnelia.bluestack.util.Size
import com.zalnelia.bluestack.util.WindowInsetsHelper

/**
 * Utility class for creating instances of RequestBuilder.
 */
internal sealed class AdRequestFactory {

    /**
     * Factory class for creating ad requests.
     */
    companion object {
        /**
         * Creates an ad request builder for the given ad configuration.
         *
         * @param context                   The context.
         * @param mediationAdConfiguration ad configuration.
         * @param preferences (Optional) Ad preferences.
         * @return A result holding the ad request builder, or a failure for unsupported configurations
         */
        fun createRequest(
            context: Context,
            mediationAdConfiguration: MediationAdConfiguration,
            preferences: AdPreferences = AdPreferences(context)
        ): Result<RequestBuilder> {
            // App open is tested before rewarded. Any other subtype returns a failure naming its
            // simple class name, which AdLoader turns into a listener failure.
            return when (mediationAdConfiguration) {
                is MediationAppOpenAdConfiguration -> Result.success(
                    buildAppOpenRequest(
                        context,
                        mediationAdConfiguration,
                        preferences
                    )
                )
                is MediationRewardedAdConfiguration -> Result.success(
                    buildRewardedRequest(
                        context,
                        mediationAdConfiguration,
                        preferences
                    )
                )
                else -> return Result.failure(
                    IllegalArgumentException(
                        "Unsupported mediation ad configuration: ${mediationAdConfiguration::class.simpleName}"
                    )
                )

            }
        }

        /**
         * Uses the seen rewarded video id from preferences. The size is the screen minus the
         * insets, with no reserved heights.
         */
        private fun buildRewardedRequest(
            context: Context,
            mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
            preferences: AdPreferences
        ): RequestBuilder {
            val requestBuilder =
                buildBaseRequest(
                    mediationRewardedAdConfiguration,
                    context,
                    preferences.seenRewardedVideoAdId
                ).apply {

                    val adSize = computeAdSize(mediationRewardedAdConfiguration, context)

                    setAdSize(adSize.width, adSize.height)
                    enableVideo()
                    enableVast()
                    setSCWH()
                }
            return requestBuilder
        }

        /**
         * Uses the seen app open id. The builder gets the same flags as the rewarded request, but
         * its size also subtracts the reserved top and bottom heights.
         */
        private fun buildAppOpenRequest(
            context: Context,
            mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
            preferences: AdPreferences
        ): RequestBuilder {
            val requestBuilder = buildBaseRequest(
                mediationAppOpenAdConfiguration,
                context,
                preferences.seenAppOpenAdId
            ).apply {

                val adSize = computeAdSize(mediationAppOpenAdConfiguration, context)

                setAdSize(adSize.width, adSize.height)
                enableVast()
                enableVideo()
                setSCWH()
            }
            return requestBuilder
        }

        private fun buildBaseRequest(
            mediationAdConfiguration: MediationAdConfiguration,
            context: Context,
            seenAdId: String
        ): RequestBuilder {
            // A missing or null "s" entry becomes an empty string. A non-null value that is not a
            // String would make the as-cast throw ClassCastException.
            val s = mediationAdConfiguration.serverParams["s"] as String? ?: ""

            val requestBuilder = RequestBuilder(context, s, seenAdId).apply {

                // Latitude and longitude are set only as a pair, and only when a location is
                // present.
                val location = mediationAdConfiguration.location
                if(location != null) {
                    setLatitude(location.latitude)
                    setLongitude(location.longitude)
                }
                // The age goes through toInt() and is sent as its decimal string.
                mediationAdConfiguration.age?.let {
                    setAge(it.toInt().toString())
                }
                mediationAdConfiguration.gender?.let {
                    // Only male and female have a mapping. Any other gender still calls setGender,
                    // but with null.
                    val perfGender = when (it) {
                        com.zalnelia.bluestack.util.Gender.GenderMale -> com.zalnelia.bluestack.sdk.perf.util.Gender.MALE
                        com.zalnelia.bluestack.util.Gender.GenderFemale -> com.zalnelia.bluestack.sdk.perf.util.Gender.FEMALE
                        else -> null
                    }
                    setGender(perfGender)
                }
                mediationAdConfiguration.keyword?.let { setKeyWord(it) }

            }
            return requestBuilder
        }

        private fun computeAdSize(
            mediationAdConfiguration: MediationAdConfiguration,
            context: Context
        ): Size {
            // Insets are read only from an Activity. Any other context uses the EMPTY insets, so
            // the size becomes the full screen width and height.
            val isActivity = context is Activity

            val displayCutoutInsets = if (isActivity) {
                WindowInsetsHelper.getDisplayCutoutInsets(context)
            } else WindowInsetsHelper.DisplayCutoutInsets.EMPTY

            val systemBarInsets = if (isActivity) {
                WindowInsetsHelper.getSystemBarInsets(context)
            } else WindowInsetsHelper.SystemBarInsets.EMPTY

            // For each side, the larger of the cutout and system bar insets is kept rather than
            // their sum. For example, a cutout top of 30 and a status bar of 24 give a top of 30.
            val left = maxOf(displayCutoutInsets.left, systemBarInsets.left)
            val right = maxOf(displayCutoutInsets.right, systemBarInsets.right)
            val top = maxOf(displayCutoutInsets.top, systemBarInsets.top)
            val bottom = maxOf(displayCutoutInsets.bottom, systemBarInsets.bottom)

            // App open ads also reserve extra vertical space besides the insets
            val (adWidth, adHeight) = if (mediationAdConfiguration is MediationAppOpenAdConfiguration) {
                // For example, take a 400 x 800 screen with no side insets, a top of 24 and a
                // bottom of 48. With reserved heights of 56 at the top and 80 at the bottom, the
                // width is 400 and the height is 800 - 56 - 24 - 48 - 80 = 592.
                PerfUtils.getScreenWidthDP(context) - left - right to PerfUtils.getScreenHeightDP(context) - MediationAppOpenAdConfiguration.getTopReservedHeight() - top - bottom - MediationAppOpenAdConfiguration.getBottomReservedHeight()
            } else {//MediationRewardedAdConfiguration case goes here
                // Any configuration that is not app open lands here. With the same numbers, the
                // size is 400 x (800 - 24 - 48) = 400 x 728.
                PerfUtils.getScreenWidthDP(context) - left - right to
                PerfUtils.getScreenHeightDP(context) - top - bottom
            }

            return Size(adWidth, adHeight)

        }
    }
}
