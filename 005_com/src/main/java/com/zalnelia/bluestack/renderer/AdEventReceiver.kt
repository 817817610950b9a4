package com.zalnelia.bluestack.renderer

/**
 * Receives the events of an ad creative, as delivered by [AdCreativeEventForwarder].
 */
interface AdEventReceiver {
    fun onEvent(adCreativeEvent: SourcedRenderer)
}
