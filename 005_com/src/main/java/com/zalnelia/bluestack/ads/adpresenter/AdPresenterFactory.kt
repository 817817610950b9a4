/*
 * Picks the AdPresenter implementation for a response: a regular VAST ad gets a VastAdPresenter
 * with a preloader built from the same context and response, MRAID or regular HTML ads share
 * HtmlAdPresenter, and any other response yields null.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import com.zalnelia.bluestack.media.preload.ExoPreloader
import com.zalnelia.bluestack.media.preload.PreloadHelper
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import kotlin.jvm.JvmStatic

@Keep
class AdPresenterFactory {
    companion object {
        @JvmStatic
        @UnstableApi
        private fun createVasAdPresenter(exoplayerPreloader: ExoPreloader) =
            VastAdPresenter(exoplayerPreloader = exoplayerPreloader)

        @Keep
        @OptIn(UnstableApi::class)
        @JvmStatic
        fun createAdPresenter(
            context: Context,
            adResponse: RequestAdResponse,
        ): AdPresenter? {
            // Branches are tested in order, so a response that reports both VAST and HTML gets the
            // VAST presenter.
            return when {
                adResponse.isRegularVastAd() ->
                    createVasAdPresenter(PreloadHelper.PreloadFactory.createPreloader(context, adResponse))

                adResponse.isMraidHTMLAd() || adResponse.isRegularHTMLAd() -> HtmlAdPresenter()
                else -> null
            }
        }
    }
}
