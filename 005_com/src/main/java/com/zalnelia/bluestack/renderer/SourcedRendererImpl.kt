package com.zalnelia.bluestack.renderer

/**
 * Renderer bound to an event source.
 *
 * @param source the [AdCreativeEventSource] for sending events from the renderer
 */
class SourcedRendererImpl(source: AdCreativeEventSource) : SourcedRenderer(source)
