/*
 * Pairs a cached viewability tracker with the event source passed to SourcedRenderer.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.renderer.viewability.CachedViewabilityTracker

class ViewableSource(
    val viewabilityTracker: CachedViewabilityTracker,
    source: AdCreativeEventSource
) : SourcedRenderer(source)
