/*
 * Event carrying a click URL together with the view that produced it.
 */
package com.zalnelia.bluestack.renderer

class ClickEvent(val clickUrl: String, adCreativeEventSource: AdCreativeEventSource) : SourcedRenderer(adCreativeEventSource)
