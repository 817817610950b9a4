package com.zalnelia.bluestack.renderer

import androidx.annotation.CallSuper
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.om.OmHandler

abstract class BaseAdRenderer(
    protected val adCreativeModel: AdCreativeModel,
    protected val adCreativeEventPublisher: AdCreativeEventForwarder,
    protected val adCreative: AdCreative,
    protected var omAdSession: OmHandler?
) {
    /**
     * Wired at construction so events emitted during render already reach the forwarder.
     */
    init {
        adCreative.setAdCreativeEventListener(adCreativeEventPublisher)
    }

    /**
     *  Load/render the ad creative
     */
    fun render(): Unit = adCreative.load()

    /**
     *  Subscribe a listener to the ad creative events
     */
    fun addEventListener(adCreativeEventListener: AdCreativeEventListener) {
        adCreativeEventPublisher.addSubscriber(adCreativeEventListener)
    }

    /** Indicates that all internally created instances need to be cleared and disposed */
    @CallSuper
    open fun destroy(){
        omAdSession = null
        // The creative is destroyed before the forwarder is disposed; once disposed, the forwarder
        // closes its channel and drops any later events.
        adCreative.destroy()
        adCreativeEventPublisher.dispose()
    }
}
