package com.zalnelia.bluestack.renderer

/**
 * Fired when an ad creative fails to render.
 */
class RenderFailedEvent (
    val exception: Exception,
    /** @suppress */
    adCreativeEventSource: AdCreativeEventSource
): SourcedRenderer(adCreativeEventSource)
