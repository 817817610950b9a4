package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import com.zalnelia.bluestack.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.media.preload.PreloadFactory
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

@Keep
internal class AdPresenterFactory {
    companion object {

        /**
         * Creates an appropriate AdPresenter based on the ad response type.
         *
         * @param context Context for creating the presenter.
         * @param adResponse The ad response containing VAST or MRAID content.
         * @return AdPresenter instance or null if type is not supported.
         */
        @OptIn(UnstableApi::class)
        @JvmStatic
        @Keep
        fun createAdPresenter(
            context: Context,
            adResponse: RequestAdResponse
        ): AdPresenter? {
            // VAST is tested first, so a response that also passes an HTML test goes to the VAST
            // presenter. Unsupported types yield null.
            return when {
                adResponse.isRegularVastAd() -> {
                    // Each VAST response gets its own preloader, owned by the presenter built for
                    // it.
                    val exoplayerPreloader = PreloadFactory.createPreloader(context, adResponse)
                    createVasAdPresenter(exoplayerPreloader)
                }

                adResponse.isMraidHTMLAd() || adResponse.isRegularHTMLAd() -> {
                    HtmlAdPresenter()
                }

                else -> null // Unsupported ad type
            }
        }

        @JvmStatic
        @UnstableApi
        private fun createVasAdPresenter(exoplayerPreloader: ExoPlayerPreloader): VastAdPresenter {
            return VastAdPresenter(exoplayerPreloader = exoplayerPreloader)
        }

    }
}
