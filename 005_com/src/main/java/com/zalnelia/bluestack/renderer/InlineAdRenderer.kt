/*
 * Renders an inline creative on top of BaseAdRenderer. addEventListener puts the creative view
 * into the container, starts viewability tracking on it, subscribes the OM session and then starts
 * event forwarding. destroy disposes the tracker, stops the OM session for the view and then runs
 * the base teardown.
 */
package com.zalnelia.bluestack.renderer

import android.content.Context
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeListener
import com.zalnelia.bluestack.renderer.om.OmViewHandler
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTracker
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTrackerFactory
import com.zalnelia.bluestack.util.DebugLog

class InlineAdRenderer(
    adCreativeModel: AdCreativeModel,
    adCreativeEventPublisher: AdCreativeEventForwarder,
    adCreative: AdCreative,
    omViewHandler: OmViewHandler?
) : BaseAdRenderer(adCreativeModel, adCreativeEventPublisher, adCreative, omViewHandler) {
    private val logTag = InlineAdRenderer::class.simpleName
    /**
     * Set only by addEventListener; null before that call and after destroy.
     */
    private var viewabilitySession: ViewabilityTracker? = null

    /**
     * Convenience constructor that creates a fresh event forwarder and builds the creative from
     * the model.
     */
    constructor(context: Context, adCreativeModel: AdCreativeModel, omViewHandler: OmViewHandler?) : this(
        adCreativeModel,
        AdCreativeEventForwarder(),
        AdCreativeFactory.createAdCreative(context, adCreativeModel),
        omViewHandler
    )

    /**
     * Order matters: the creative view joins the container before viewability tracking starts on
     * it. Forwarding starts last, after the OM session is subscribed.
     */
    fun addEventListener(containerView: AdCreativeListener) {
        containerView.addCreativeView(adCreative.view)
        viewabilitySession = ViewabilityTrackerFactory.create(
            adCreative.view, adCreativeModel.viewabilitySettings, adCreativeEventPublisher
        )
        // Without an OM session no subscriber is added, but forwarding still starts.
        omAdSession?.let { omSession ->
            adCreativeEventPublisher.addSubscriber(omSession)
        }
        adCreativeEventPublisher.startForwarding()
    }

    override fun destroy() {
        DebugLog.d(logTag, "destroy the InlineAdCreativeRenderer")
        viewabilitySession?.dispose()
        viewabilitySession = null
        (omAdSession as? OmViewHandler)?.stopSession(adCreative.view)
        super.destroy()
    }
}
