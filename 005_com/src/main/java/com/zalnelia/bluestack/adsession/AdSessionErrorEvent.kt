/*
 * Base error event holding an exception; open so load-error events can extend it.
 */
package com.zalnelia.bluestack.adsession

internal open class AdSessionErrorEvent(val exception: Exception) : AdSessionEvent()
