/*
 * Turns ad creative events into calls on omStaticAd, keyed by the event's ad id. Loaded,
 * impression and stopped events each launch a new coroutine in coroutineScope, which defaults to
 * the main dispatcher, so onAdCreativeEvent returns without waiting for that work. Any other event
 * is only logged.
 */
package com.zalnelia.bluestack.renderer.om

import com.zalnelia.bluestack.renderer.AdCreativeEvent
import com.zalnelia.bluestack.renderer.AdImpressionEvent
import com.zalnelia.bluestack.renderer.AdLoadedEvent
import com.zalnelia.bluestack.renderer.AdSessionEventListener
import com.zalnelia.bluestack.renderer.AdStoppedEvent
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Processes ad creative events from OpenMeasurement AdSession
 *
 * [onAdCreativeEvent] provided by [AdSessionEventListener] interface.
 */
open class OmAdSessionHandler(
    protected val omStaticAd: OmStaticAd,
    private val sessionId: String?,
    protected val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : AdSessionEventListener {

    private val logTag = "OMHandler"

    override fun onAdCreativeEvent(adCreativeEvent: AdCreativeEvent) {
        DebugLog.d(logTag, "onEvent: ${adCreativeEvent::class.java.simpleName}")

        when (adCreativeEvent) {
            is AdLoadedEvent -> {
                // The four calls share one coroutine so they run in the order written:
                // initialization with sessionId, then session creation, start and the loaded
                // signal for the same ad id.
                coroutineScope.launch {
                    omStaticAd.initialization(adCreativeEvent.adData.adId, sessionId)
                    omStaticAd.createSession(adCreativeEvent.adData.adId)
                    omStaticAd.startSessionFor(adCreativeEvent.adData.adId)
                    omStaticAd.signalAdLoaded(adCreativeEvent.adData.adId)
                }
            }

            is AdImpressionEvent -> {
                // This is a separate coroutine from the load block, so only the scope decides how
                // the two run relative to each other.
                coroutineScope.launch {
                    omStaticAd.signalImpressionFor(adCreativeEvent.adData.adId)
                }
            }

            is AdStoppedEvent -> {
                coroutineScope.launch {
                    omStaticAd.stopSessionFor(adCreativeEvent.adData.adId)
                }
            }

            else -> {
                DebugLog.d(logTag, "Unhandled event: $adCreativeEvent")
            }
        }
    }
}
