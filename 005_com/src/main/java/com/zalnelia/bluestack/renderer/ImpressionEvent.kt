package com.zalnelia.bluestack.renderer

/**
 * Ad impression event.
 */
class ImpressionEvent constructor(
    /** @suppress */
    adCreativeEventSource: AdCreativeEventSource
): SourcedRenderer(adCreativeEventSource)
