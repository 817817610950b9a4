package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

/**
 * Receives the events of a presented ad.
 */
@Keep
fun interface AdLifeCycleEventListener {
    fun onAdEvent(adEvent: AdEvent)
}
