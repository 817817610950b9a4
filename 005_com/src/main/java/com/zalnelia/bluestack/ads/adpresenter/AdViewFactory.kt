/*
 * Wraps the constructors of the three ad view types behind one object; HtmlAdPresenter and
 * VastAdPresenter take it as a constructor argument with a default instance, so a different
 * factory can be supplied to control which views they get.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView

class AdViewFactory {
    fun createAdView(
        context: Context,
        response: RequestAdResponse,
        OMConfigurationListener: ViewabilityListener,
        listener: HtmlAdView.HtmlAdEventListener,
    ): HtmlAdView = HtmlAdView(context, response, OMConfigurationListener, listener)

    /**
     * Forwards its arguments unchanged; the placement type comes from the caller, and
     * HtmlAdPresenter always passes INTERSTITIAL.
     */
    fun createMraidView(
        context: Context,
        adResponse: RequestAdResponse,
        oObstructionListener: ViewabilityListener,
        mraidListenr: MraidAdView.MraidListener,
        placementType: PlacementType,
    ): MraidAdView =
        MraidAdView(
            context,
            adResponse,
            oObstructionListener,
            mraidListenr,
            placementType,
        )

    /**
     * Internal, so only code in this module, such as VastAdPresenter.getView, can build a VAST
     * view through it.
     */
    internal fun createVastView(
        context: Context,
        adResponse: RequestAdResponse,
        vastListener: VastAdView.VastAdEventListener,
    ): VastAdView = VastAdView(context, adResponse, vastListener)
}
