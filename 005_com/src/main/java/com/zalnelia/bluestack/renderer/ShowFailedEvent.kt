/*
 * Event reporting a failed show, with its exception and source view.
 */
package com.zalnelia.bluestack.renderer

class ShowFailedEvent (
    val exception: Exception,
    /** @suppress */
    adCreativeEventSource: AdCreativeEventSource
): SourcedRenderer(adCreativeEventSource)
