/*
 * Builds a Prebid BidRequest for a banner or interstitial slot from an AdServer config and an
 * optional frame. createPrebidRequest first reads the request id, impression id, account id and
 * frame size into a PrebidRequest. createPrebidRequestBuilder then uses that account id to choose
 * a banner or interstitial request builder. createPrebidRequestParams packs the ids, fixed flags,
 * size and builder into a Bundle, and createPrebidBidRequest wraps it with the impression id. The
 * two public entry points differ only in the ad type and in whether the frame reaches the builder.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.BiddingParams.PREBID_IMPRESSION
import com.zalnelia.bluestack.mediation.BiddingParams.PREBID_REQUEST
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import com.zalnelia.bluestack.util.Frame as MNGFrame
import com.zalnelia.bluestack.util.Preference as MNGPreference

internal class BidRequestFactory {
    internal companion object {
        /**
         * Banner needs a frame, because the !! throws NullPointerException when mFrame is null, so
         * banner callers must pass one. Every other ad type goes to the interstitial builder,
         * which gets no frame.
         */
        @JvmStatic
        private fun createPrebidRequestBuilder(
            context: Context,
            adType: BiddingAdType,
            publisherId: String,
            preference: MNGPreference,
            mFrame: MNGFrame? = null,
        ): MNGRequestBuilder {
            if (adType == BiddingAdType.BANNER) {
                return MNGRequestBuilderFactory.createBannerRequestBuilder(
                    context,
                    preference,
                    publisherId,
                    mFrame!!,
                )
            }

            return MNGRequestBuilderFactory.createInterstitialRequestBuilder(
                context,
                preference,
                publisherId,
            )
        }

        @JvmStatic
        private fun createPrebidRequestParams(prebidRequest: PrebidRequest, requestBuilder: MNGRequestBuilder): Bundle {
            return Bundle().apply {
                putBoolean("share_geo_location", false)
                putBoolean("is_debug_enabled", true)
                putString("display_manager", "bluestack")
                putString("display_manager_version", MobileAds.getVersion())
                putString("stored_request_id", prebidRequest.requestId)

                // Size is written only when both dimensions are known. For example, a frame 320
                // wide and 50 high gives frame_width 320 and frame_height 50, while a null frame
                // writes neither key.
                if (prebidRequest.frameHeight != null && prebidRequest.frameWidth != null) {
                    putInt("frame_height", prebidRequest.frameHeight)
                    putInt("frame_width", prebidRequest.frameWidth)
                }
                // The builder must also implement Parcelable, or this cast throws
                // ClassCastException.
                putParcelable("request_builder", requestBuilder as Parcelable)
            }
        }

        @JvmStatic
        private fun createPrebidBidRequest(
            adType: BiddingAdType,
            prebidRequest: PrebidRequest,
            requestBuilder: MNGRequestBuilder,
        ): BidRequest {
            val params = createPrebidRequestParams(
                prebidRequest = prebidRequest,
                requestBuilder = requestBuilder
            )
            // The impression id, not the request id, identifies the BidRequest; the request id
            // travels inside params as stored_request_id.
            return BidRequest(prebidRequest.impressionId, adType, params)
        }

        @JvmStatic
        private fun createPrebidRequest(validAdServer: AdServer, mngFrame: MNGFrame?): PrebidRequest {
            // Missing keys or non-String values become empty strings here rather than failing;
            // BiddingAdServerValidator in this package reports empty request and impression values
            // as errors.
            val request = validAdServer.params[PREBID_REQUEST] as? String ?: ""
            val imp = validAdServer.params[PREBID_IMPRESSION] as? String ?: ""
            // The account id is read from the key "s" and becomes the publisher id given to the
            // builder.
            val accountId = validAdServer.params["s"] as? String ?: ""
            return PrebidRequest(
                requestId = request,
                impressionId = imp,
                publisherId = accountId,
                frameHeight = mngFrame?.height,
                frameWidth = mngFrame?.width
            )
        }

        @JvmStatic
        fun createPrebidBannerBidRequest(
            context: Context,
            mngPreference: MNGPreference,
            adServer: AdServer,
            mngFrame: MNGFrame? = null,
        ): BidRequest {
            // The PrebidRequest is built first because the builder needs the publisher id it
            // holds.
            val prebidRequest = createPrebidRequest(
                validAdServer = adServer,
                mngFrame = mngFrame,
            )

            val requestBuilder = createPrebidRequestBuilder(
                context = context,
                adType = BiddingAdType.BANNER,
                publisherId = prebidRequest.publisherId,
                preference = mngPreference,
                mFrame = mngFrame
            )

            return createPrebidBidRequest(
                adType = BiddingAdType.BANNER,
                prebidRequest = prebidRequest,
                requestBuilder = requestBuilder
            )
        }

        @JvmStatic
        fun createPrebidInterstitialBidRequest(
            context: Context,
            mngPreference: MNGPreference,
            adServer: AdServer,
            mngFrame: MNGFrame? = null,
        ): BidRequest {
            val prebidRequest = createPrebidRequest(
                validAdServer = adServer,
                mngFrame = mngFrame,
            )
            // The frame still sets frame_width and frame_height in params through the
            // PrebidRequest, but the interstitial builder is given no frame.
            val requestBuilder = createPrebidRequestBuilder(
                context = context,
                adType = BiddingAdType.INTERSTITIAL,
                publisherId = prebidRequest.publisherId,
                preference = mngPreference,
                mFrame = null,
            )

            return createPrebidBidRequest(
                adType = BiddingAdType.INTERSTITIAL,
                prebidRequest = prebidRequest,
                requestBuilder = requestBuilder
            )
        }
    }
}
