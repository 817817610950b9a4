/*
 * Builds OpenRTB JSON text for Prebid requests from an optional Bundle of bid request parameters,
 * and reads a request builder and banner size from the same Bundle. ortbConfig nests
 * stored_request_id under ext.prebid.storedrequest. impOrtbConfig adds the display manager fields
 * and, when shouldIncludeVideoConfig and videoFormatConfig both allow it, a video object. The JSON
 * is built by string templates, so values are inserted as raw text.
 */
package com.zalnelia.bluestack.mediation.prebid.config

import android.os.Build
import android.os.Bundle
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import org.prebid.mobile.AdSize

class ConfigurationHandler(
    private val bidRequestParams: Bundle?) {
    fun ortbConfig(): String {
        val storedRequestId = bidRequestParams?.getString(
            "stored_request_id")

        // Double quotes in the id are escaped so it stays one JSON string; a missing id or Bundle
        // is written as the text null.
        return """{
  "ext": {
    "prebid": {
      "storedrequest": {
        "id": "${storedRequestId?.replace("\"", "\\\"")}"
      }
    }
  }
}""".trimIndent()
    }

    fun impOrtbConfig(adType: BiddingAdType, adSize: AdSize? = null): String {
        val displayManager = bidRequestParams?.getString(
            "display_manager")
        val displayManagerVersion = bidRequestParams?.getString(
            "display_manager_version")

        // A BANNER of 300x250 passes the 150 height check, while 320x50 or a null adSize does not;
        // other ad types always pass.
        val hasVideoConfig = shouldIncludeVideoConfig(adType, adSize)
        val videoConfig = if (hasVideoConfig) { videoFormatConfig(adType) } else null

        // videoFormatConfig returns null for ad types other than BANNER and INTERSTITIAL, so those
        // get only the display manager fields despite passing the check above.
        if (videoConfig != null) {
            return """{
  "displaymanager": "$displayManager",
  "displaymanagerver": "$displayManagerVersion",
  "video": $videoConfig
}""".trimIndent()
        } else {
            return """{
  "displaymanager": "$displayManager",
  "displaymanagerver": "$displayManagerVersion"
}""".trimIndent()
        }
    }

        fun getRequestBuilder(): MNGRequestBuilder? {
            // The class-typed getParcelable overload exists only from API 33, so older versions
            // use the deprecated untyped call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bidRequestParams?.getParcelable(
                    "request_builder",
                    MNGRequestBuilder::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                bidRequestParams?.getParcelable("request_builder")
            }
        }

        fun getBannerAdSize(): AdSize {
            var bannerSize = AdSize(320, 50)

            // frame_height must be present (the -1 sentinel) to replace the 320x50 default;
            // frame_width falls back to 0 when absent.
            bidRequestParams?.takeIf { it.getInt("frame_height", -1) != -1 }?.let {
                val frameWidth = it.getInt("frame_width")
                val frameHeight = it.getInt("frame_height")
                bannerSize = AdSize(frameWidth, frameHeight)
            }

            return bannerSize
        }

        private fun videoFormatConfig(adType: BiddingAdType): String? {

        // placement, plcmt and pos values per ad type
        val videoConfig = when (adType) {
            // Arguments are placement, plcmt, pos, in that order.
            BiddingAdType.BANNER -> PrebidPlacementConfiguration(2, 4,
                1)
            BiddingAdType.INTERSTITIAL -> PrebidPlacementConfiguration(5, 3,
                7)
            else -> return null
        }

        return """{
  "mimes": [
    "video/mp4",
    "video/3gpp",
    "video/webm",
    "video/mkv" 
  ],
  "playbackend": 1,
  "protocols": [
    1,
    2,
    3,
    4,
    5,
    6,
    7,
    8
  ],
  "linearity": 2,
  "placement": ${videoConfig.placement},
  "plcmt": ${videoConfig.plcmt},
  "delivery": [
    2
  ],
  "pos": ${videoConfig.pos}
}""".trimIndent()
     }

    private fun shouldIncludeVideoConfig(adType: BiddingAdType, adSize: AdSize? = null): Boolean {
        return when (adType) {
            BiddingAdType.BANNER -> {
                // For BANNER ads, only include video config if height is at least 150 (Rectangle or larger)
                adSize?.let { it.height >= 150 } ?: false
            }
            else -> true
        }
    }
}
