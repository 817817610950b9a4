/*
 * Maps a winning Prebid bid into a RequestAdResponse and wraps the outcome in a Result instead of
 * throwing. The response takes its preferred size from the bid or from the requested size. Display
 * bids get an MRAID check and display viewability. Video bids get video settings, video
 * viewability and parsed VAST data. The burl becomes the impression URL, and content comes from
 * adm, or from nurl when adm is empty.
 */
package com.zalnelia.bluestack.mediation.prebid

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.vast.RequestVast
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory
import com.zalnelia.bluestack.util.Frame

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough

internal class AdResponseFactory {
  companion object {
    /**
     * Parse VAST content on the IO dispatcher
     */
    private suspend fun parseVastContent(vastContent: String, requestBuilder: RequestBuilder): Result<VastConfiguration> =
      withContext(Dispatchers.IO) {
        return@withContext runCatching {
          val requestVast = RequestVast()
          requestVast.parse(vastContent, requestBuilder)?.let { vastConfig ->
            vastConfig
          } ?: throw Exception("Invalid VAST content")
        }
      }

    @JvmStatic
    private fun resolveAudioMode(passThrough: MobileSdkPassThrough?): String {
      return if (passThrough?.isMuted == true) {
        "muted"
      } else "on"
    }

    @JvmStatic
    private fun resolveAdSpaceSize(
      bidSize: Frame,
      requestBuilder: RequestBuilder
    ): Frame? {
      // If either requested dimension is -1, null is returned and no preferred size is set, even
      // for a sized bid. For example, a 1x1 bid with a 320x50 request yields 320x50, while a
      // 300x250 bid with the same request keeps 300x250.
      val requestedSize =
        if ((requestBuilder.adSizeWidth != -1 && requestBuilder.adSizeHeight != -1)) {
          Frame(requestBuilder.adSizeWidth, requestBuilder.adSizeHeight)
        } else return null

      // a 1x1 bid size is too narrow, so fall back to the requested size
      return if (bidSize.width == 1 || bidSize.height == 1) {
        requestedSize
      } else {
        bidSize
      }
    }

    /**
     * Map winning Bid to [RequestAdResponse]
     */
    @JvmStatic
    suspend fun createRequestAdResponseFromBidResponse(
      validResponse: BidResponse,
      requestBuilder: RequestBuilder
    ): Result<RequestAdResponse> {
      return try {
        // A missing winning bid throws IllegalStateException, which the catch below turns into a
        // failure.
        val winningBid = checkNotNull(validResponse.winningBid)

        val response = RequestAdResponse(requestBuilder).apply {
          resolveAdSpaceSize(Frame(winningBid.width, winningBid.height), requestBuilder)
            ?.let { adSize ->
              preferredHeight = adSize.height
              preferredWidth = adSize.width
            }

          format = validResponse.toAdFormat()
        }

        // Display viewability is the default and is replaced only for video bids.
        var viewabilitySettings = ViewabilitySettingsFactory.createForDisplay()

        if (!validResponse.isVideo) {
          response.mraid = isMRAID(winningBid.adm)

        } else {
          val videoSettings = VideoSettings().apply {
            blur = 0
            audio = resolveAudioMode(winningBid.mobileSdkPassThrough)
          }

          response.vast = true
          response.videoSettings = videoSettings

          // If VAST parsing fails below, the whole function returns that error at once, leaving
          // the viewability, impression URLs and content unset.
          viewabilitySettings = ViewabilitySettingsFactory.createForVideo()

          // Parse VAST content asynchronously if it's video content
          parseVastContent(winningBid.adm, requestBuilder)
            .onSuccess { vastConfig ->
              response.vastMediaData = vastConfig
            }
            .onFailure { error ->
              return Result.failure(error)
            }
        }

        response.viewabilitySettings = viewabilitySettings

        // The list holds the burl when the bid has one and is empty otherwise.
        val impressionUrls = ArrayList<String>()

        winningBid.burl?.let { burl ->
          impressionUrls.add(burl)
        }

        response.impressionUrls = impressionUrls

        // Null or empty markup makes the response load its content from nurl; otherwise the adm
        // markup is used directly.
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
