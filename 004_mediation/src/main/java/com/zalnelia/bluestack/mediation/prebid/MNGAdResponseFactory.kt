package com.zalnelia.bluestack.mediation.prebid

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse as MNGRequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import com.zalnelia.bluestack.sdk.perf.vast.RequestVast as MNGRequestVast
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration as MNGVastConfiguration
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings as MNGVideoSettings
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory
import com.zalnelia.bluestack.util.Frame as MNGFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough

class MNGAdResponseFactory {
    companion object {

        /**
         * Resolves the MNG Ads audio mode from the pass-through mute state.
         *
         * @param passThrough The MobileSdkPassThrough object containing mute state.
         * @return "muted" if the mobile SDK pass through is muted, "on" otherwise.
         */
        @JvmStatic
        private fun resolveAudioMode(passThrough: MobileSdkPassThrough?): String {
            // A null pass-through or a null mute flag both resolve to "on"; only an explicit true
            // gives "muted".
            return passThrough?.let {
                if (it.isMuted == true) "muted" else "on"
            } ?: "on"
        }

        /**
         * Resolves the ad space size for MNG request.
         * If the provided builder has no valid size parameters, no size is resolved.
         * Otherwise, use the bid's creative size, falling back to the builder's size
         * when the creative has a dimension of 1.
         *
         * @param bidSize The bid's creative size
         * @param requestBuilder The MNG request builder containing size parameters
         * @return The resolved size to use for the ad space, or null if the builder has no valid size
         */
        @JvmStatic
        private fun resolveAdSpaceSize(bidSize: MNGFrame, requestBuilder: MNGRequestBuilder): MNGFrame? {
            // -1 in either builder dimension means no size was set, so no preferred size is
            // applied.
            val hasValidSize = requestBuilder.adSizeWidth != -1 && requestBuilder.adSizeHeight != -1

            if (!hasValidSize) {
                return null
            }

            val builderSize = MNGFrame(requestBuilder.adSizeWidth, requestBuilder.adSizeHeight)

            // A dimension of 1 means the builder size is used: a 320x1 creative with a 300x250
            // builder resolves to 300x250.
            return if (bidSize.width == 1 || bidSize.height == 1) {
                builderSize
            } else {
                bidSize
            }
        }

        /**
         * Parses VAST content asynchronously and returns a Result containing the parsed configuration.
         *
         * @param vastContent The VAST XML content to parse.
         * @param requestBuilder The request builder used for parsing context.
         * @return Result containing MNGVastConfiguration on success, or failure with exception.
         */
        private suspend fun parseVastContent(
            vastContent: String,
            requestBuilder: MNGRequestBuilder
        ): Result<MNGVastConfiguration> = withContext(Dispatchers.IO) {
            // Parser exceptions and a null parse result both become a failed Result instead of
            // propagating.
            runCatching {
                val requestVast = MNGRequestVast()
                requestVast.parse(vastContent, requestBuilder) ?: throw Exception("Invalid VAST content")
            }
        }

        /**
         * Creates an MNGRequestAdResponse from a valid BidResponse.
         *
         * @param validResponse The validated BidResponse containing winning bid information.
         * @param requestBuilder The MNG request builder with size and configuration parameters.
         * @return Result containing the configured MNGRequestAdResponse, or failure with exception.
         */
        @JvmStatic
        suspend fun createMNGRequestAdResponseFromBidResponse(
            validResponse: BidResponse,
            requestBuilder: MNGRequestBuilder
        ): Result<MNGRequestAdResponse> {
            return try {
                // A missing winning bid throws here, and the catch below returns that as a
                // failure.
                val winningBid = validResponse.winningBid!!
                val response = MNGRequestAdResponse(requestBuilder)

                val size = resolveAdSpaceSize(
                    bidSize = MNGFrame(winningBid.width, winningBid.height),
                    requestBuilder = requestBuilder
                )
                if (size != null) {
                    response.setPreferredHeight(size.height)
                    response.setPreferredWidth(size.width)
                }

                response.setFormat(
                    validResponse.toMNGAdFormat()
                )

                // Display settings are the default; the video branch replaces them before they are
                // applied.
                var viewabilitySettings = ViewabilitySettingsFactory.createForDisplay()

                if (!validResponse.isVideo) {
                    response.isMraid = isMRAID(winningBid.adm)
                } else {
                    val videoSettings = MNGVideoSettings()
                    videoSettings.setBlur(0)
                    videoSettings.audio = resolveAudioMode(winningBid.mobileSdkPassThrough)

                    response.isVast = true
                    response.setVideoSettings(videoSettings)

                    viewabilitySettings = ViewabilitySettingsFactory.createForVideo()

                    parseVastContent(
                        vastContent = winningBid.adm,
                        requestBuilder = requestBuilder
                    ).onSuccess { vastConfiguration ->
                        response.setVastMediaData(vastConfiguration)
                    }.onFailure {
                        // This return exits the whole function, so a VAST parse failure yields no
                        // response at all.
                        return Result.failure(it)
                    }
                }

                response.setViewabilitySettings(viewabilitySettings)

                val impressionUrls = ArrayList<String>().apply {
                    // Only a non-null burl is added; otherwise the impression list stays empty.
                    winningBid.burl?.also(::add)
                }
                response.setImpressionUrls(impressionUrls)

                // With null or empty ad markup, content is loaded from the nurl instead.
                if (winningBid.adm.isNullOrEmpty()) {
                    response.setContentUrl(winningBid.nurl, requestBuilder)
                } else {
                    response.setContent(winningBid.adm, requestBuilder)
                }

                Result.success(response)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
