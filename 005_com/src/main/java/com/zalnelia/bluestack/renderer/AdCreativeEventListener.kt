package com.zalnelia.bluestack.renderer

/**
 * Listens to the events of an ad creative; a creative reports its events to one of these.
 */
interface AdCreativeEventListener : AdEventReceiver
