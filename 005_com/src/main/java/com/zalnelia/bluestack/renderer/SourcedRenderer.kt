package com.zalnelia.bluestack.renderer

/**
 * Base class for a renderer that is tied to an event source.
 *
 * @param source the [AdCreativeEventSource] for sending events from the renderer
 */
sealed class SourcedRenderer(val source: AdCreativeEventSource)
