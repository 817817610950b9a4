/*
 * Turns renderer events into Open Measurement session calls on an OmSessionTracker, each run in a
 * new coroutine on the given scope, the main thread by default. A rendered source sets up and
 * starts the session and reports the load, a viewable source reports the impression, and an
 * impression event stops the session. Other events are only logged.
 */
package com.zalnelia.bluestack.renderer.om

import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.ImpressionEvent
import com.zalnelia.bluestack.renderer.SourcedRenderer
import com.zalnelia.bluestack.renderer.SourcedRendererImpl
import com.zalnelia.bluestack.renderer.ViewableSource
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class OmHandler(
    protected val omStaticAd: OmSessionTracker,
    private val customReferenceData: String?,
    protected val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdCreativeEventListener {

    private val logTag = "OMHandler"

    override fun onEvent(adCreativeEvent: SourcedRenderer) {
        DebugLog.d(logTag, "onEvent: ${adCreativeEvent.javaClass.simpleName}")
        // Branches are checked top to bottom, so an event matching several of these types takes
        // the first matching branch.
        when (adCreativeEvent) {
            is SourcedRendererImpl -> coroutineScope.launch {
                // These four calls share one coroutine, so for the same view they run in this
                // order.
                omStaticAd.initialization(
                    adCreativeEvent.source.view,
                    customReferenceData
                )
                omStaticAd.createSession(adCreativeEvent.source.view)
                omStaticAd.startSessionFor(adCreativeEvent.source.view)
                omStaticAd.signalAdLoaded(adCreativeEvent.source.view)
            }

            is ViewableSource ->
                coroutineScope.launch {
                    omStaticAd.signalImpressionFor(adCreativeEvent.source.view)
                }

            is ImpressionEvent -> coroutineScope.launch {
                omStaticAd.stopSessionFor(adCreativeEvent.source.view)
            }

            else -> DebugLog.d(logTag, "Unhandled event: $adCreativeEvent")
        }
    }
}
