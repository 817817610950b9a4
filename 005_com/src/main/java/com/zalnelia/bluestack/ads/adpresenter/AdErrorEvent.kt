package com.zalnelia.bluestack.ads.adpresenter

/**
 * The ad failed; [exception] tells why.
 */
class AdErrorEvent(exceptionReceived: Exception) : AdEvent() {
    val exception: Exception = exceptionReceived
}
