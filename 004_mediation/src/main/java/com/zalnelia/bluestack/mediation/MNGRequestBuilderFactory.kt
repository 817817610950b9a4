/*
 * Builds ad request builders for banners and interstitials from user preferences, a publisher id
 * and the last seen ad id kept in ad preferences. Both public methods first call the private
 * builder, which sets location, gender, age, keyword and screen details. Each then sets an ad
 * size: a banner takes the frame's width and height, and an interstitial takes the screen width
 * and height from the dp helpers. The interstitial request also has VAST and video enabled.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context

import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences as MNGAdPreferences
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils as MNGUtils
import com.zalnelia.bluestack.util.Frame as MNGFrame
import com.zalnelia.bluestack.util.Preference as MNGPreference

class MNGRequestBuilderFactory {
    companion object {
        /**
         * JvmStatic lets Java callers call these companion methods as static methods; this private
         * one holds the setup shared by both request types.
         */
        @JvmStatic
        private fun createRequestBuilder(
            context: Context,
            preference: MNGPreference,
            publisherId: String,
            seenAdId: String
        ): MNGRequestBuilder {
            val mrb = MNGRequestBuilder(context, publisherId, seenAdId)
            val location = preference.location
            if (location != null) {
                mrb.setLatitude(location.latitude)
                mrb.setLongitude(location.longitude)
            }
            val gender = preference.gender
            // A gender that toMNGGender maps to null leaves the builder's gender unset.
            val g = gender.toMNGGender()
            if (g != null) mrb.setGender(g)
            // Age is always set, as the string form of preference.age.
            mrb.setAge(preference.age.toString())
            mrb.setKeyWord(preference.keyword)
            mrb.setSCWH()
            mrb.url
            return mrb
        }

        /**
         * The seen banner id is read from ad preferences on every call, and the request asks for
         * exactly the frame's size, so a 320 by 50 frame asks for a 320 by 50 ad.
         */
        @JvmStatic
        fun createBannerRequestBuilder(
            context: Context,
            preference: MNGPreference,
            publisherId: String,
            mFrame: MNGFrame
        ): MNGRequestBuilder {
            // get last banner ID
            val lastBannerId = MNGAdPreferences(context).getSeenBannerAdId();

            // build request
            val bannerRequest = createRequestBuilder(context, preference, publisherId, lastBannerId)

            // set banner ad size supported
            bannerRequest.setAdSize(mFrame.getWidth(), mFrame.getHeight())
            return bannerRequest
        }

        /**
         * Uses the last seen interstitial id and asks for the whole screen as the ad size,
         * measured when the request is built.
         */
        @JvmStatic
        fun createInterstitialRequestBuilder(
            context: Context,
            preference: MNGPreference,
            publisherId: String
        ): MNGRequestBuilder {
            // get last interstitial ID
            val seenAd = MNGAdPreferences(context).getSeenInterstitialAdId();

            // build request
            val interstitialRequest = createRequestBuilder(context, preference, publisherId, seenAd);

            // get full screen size
            val dpWidth = MNGUtils.getScreenWidthDP(context);
            val dpHeight = MNGUtils.getScreenHeightDP(context);
            interstitialRequest.setAdSize(dpWidth, dpHeight);

            // include supported VAST footprint in request
            interstitialRequest.enableVast();
            // Video is enabled alongside VAST, so the interstitial request accepts both formats.
            interstitialRequest.enableVideo();
            return interstitialRequest
        }
    }
}
