package com.zalnelia.bluestack.renderer

/**
 * Ad loading event.
 */
class LoadEvent constructor(
    /** @suppress */
    adCreativeEventSource: AdCreativeEventSource
): SourcedRenderer(adCreativeEventSource)
