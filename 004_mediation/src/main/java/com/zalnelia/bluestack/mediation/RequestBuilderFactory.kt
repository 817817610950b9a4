/*
 * Builds ad request builders for banner and interstitial slots from shared targeting preferences.
 * Each public entry point reads the last seen ad id of its kind from AdPreferences. It then passes
 * that id to the private builder, which sets location, gender, age, keyword and screen data.
 * Finally it sets the ad size: banners use the given frame, and interstitials use the screen size
 * in dp and also enable VAST and video.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context

import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Preference

internal class RequestBuilderFactory {
  companion object {

    @JvmStatic
    private fun createRequestBuilder(
      context: Context,
      preference: Preference,
      publisherId: String,
      seenAdId: String
    ): RequestBuilder {
      val requestBuilder = RequestBuilder(context, publisherId, seenAdId)

      // Latitude and longitude are set only when a location is present; otherwise neither is set.
      preference.location?.let {
        requestBuilder.setLatitude(it.latitude)
        requestBuilder.setLongitude(it.longitude)
      }

      // Gender is left unset whenever toGender() yields null.
      preference.gender.toGender()?.let {
        requestBuilder.setGender(it)
      }

      // Age is always sent as its string form.
      requestBuilder.setAge(preference.age.toString())
      requestBuilder.setKeyWord(preference.keyword)
      requestBuilder.setSCWH()
      requestBuilder.getUrl()
      return requestBuilder
    }

    @JvmStatic
    fun createBannerRequestBuilder(
      context: Context,
      preference: Preference,
      publisherId: String,
      mFrame: Frame
    ): RequestBuilder {
      val seenAdId = AdPreferences(context).seenBannerAdId
      val bannerRequest =
        createRequestBuilder(context, preference, publisherId, seenAdId)
      bannerRequest.setAdSize(mFrame.width, mFrame.height)
      return bannerRequest
    }

    @JvmStatic
    fun createInterstitialRequestBuilder(
      context: Context,
      preference: Preference,
      publisherId: String
    ): RequestBuilder {
      val seenAd = AdPreferences(context).seenInterstitialAdId
      val interstitialRequest =
        RequestBuilderFactory.createRequestBuilder(
          context,
          preference,
          publisherId,
          seenAd
        )
      // Interstitials ask for the full screen size in dp rather than a caller-given frame.
      interstitialRequest.setAdSize(
        PerfUtils.getScreenWidthDP(context),
        PerfUtils.getScreenHeightDP(context)
      )
      interstitialRequest.enableVast()
      interstitialRequest.enableVideo()
      return interstitialRequest
    }
  }
}
