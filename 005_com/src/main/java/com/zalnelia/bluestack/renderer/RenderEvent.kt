package com.zalnelia.bluestack.renderer

/**
 *  Ad rendering event.
 */
class RenderEvent constructor(
    /** @suppress */
    adCreativeEventSource: AdCreativeEventSource
): SourcedRenderer(adCreativeEventSource)
