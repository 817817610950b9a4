/*
 * Tests the OMHandler singleton and the AdSession objects it creates. sessionOf finds the session
 * made for a given view, and the tests read its recorded events, configuration, context and
 * isFinished. Calls go in order: initialization or initializeWithoutAdResponseFor, then
 * createSession, startSessionFor, the signals and stopSessionFor. The tests show that an
 * impression before start, or a second impression, adds no event. After stop, further signals do
 * nothing.
 */
package com.zalnelia.bluestack.sdk.perf.viewability

import android.view.View
import android.webkit.WebView
import com.iab.omid.library.madvertise.adsession.AdSession
import com.iab.omid.library.madvertise.adsession.CreativeType
import com.iab.omid.library.madvertise.adsession.media.InteractionType
import com.zalnelia.bluestack.sdk.perf.vast.OmScriptLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OMHandlerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test method, so init runs again on the same shared
     * instance before every test.
     */
    private val om = OMHandler.getInstance().also { it.init(context, false) }

    /**
     * Sessions from earlier calls and tests stay in getCreatedSessions, so the last one whose
     * adView is this exact view is taken.
     */
    private fun sessionOf(view: View): AdSession = AdSession.getCreatedSessions().last { it.adView === view }

    @Test
    fun theBundledScriptIsGivenOnlyWhenTheAdNamesOne() {
        // A non-empty script URL yields script text, recognised by a marker it contains; an empty
        // or null URL yields null.
        assertTrue(OmScriptLoader.resolveScript(context, "https://ads.example/omsdk.js")!!.contains("omidStandIn"))
        assertNull(OmScriptLoader.resolveScript(context, ""))
        assertNull(OmScriptLoader.resolveScript(context, null))
    }

    @Test
    fun aWebViewSessionTakesLoadedAndOneImpressionThenFinishes() {
        val webView = WebView(context)
        om.initialization(webView, "https://content.example")
        om.createSession(webView)
        om.startSessionFor(webView)
        om.signalAdLoaded(webView)
        om.signalImpressionFor(webView)
        om.signalImpressionFor(webView) // a second impression is refused by OM and only logged
        val session = sessionOf(webView)
        // A WebView session is configured as HTML_DISPLAY.
        assertEquals(CreativeType.HTML_DISPLAY, session.configuration.creativeType)
        // Exactly one impression is recorded, which shows the repeated call was refused.
        assertEquals(listOf("loaded", "impressionOccurred"), session.events)

        om.stopSessionFor(webView)
        assertTrue(session.isFinished)
        om.signalImpressionFor(webView) // no session any more: nothing happens
    }

    @Test
    fun aVideoSessionTakesMediaEventsAndANativeDisplayOneOnlyAdEvents() {
        val video = View(context)
        // With a vendor, parameters and a well-formed verification URL, this session gets one
        // verification script resource.
        om.initializeWithoutAdResponseFor(video, true, "script", "vendor", "params",
            "https://verify.example/v.js", null, false)
        om.createSession(video)
        // The impression sent before start leaves no event; the list below holds only start and
        // the interaction.
        om.signalImpressionFor(video) // before start: refused and only logged
        om.startSessionFor(video)
        om.signalVideoStartFor(video, 30000f, 0.5f)
        om.signalAdUserInteraction(video, InteractionType.CLICK)
        val videoSession = sessionOf(video)
        // A duration of 30000f is recorded as 30.0, a thousandth of the passed value, and the
        // volume is passed unchanged.
        assertEquals(listOf("start duration=30.0 volume=0.5", "adUserInteraction CLICK"), videoSession.events)
        assertEquals(1, videoSession.context.verificationScriptResources.size)

        val native = View(context)
        // An empty vendor, empty parameters and a malformed URL leave the session with no
        // verification resources.
        om.initializeWithoutAdResponseFor(native, false, "script", "", "", "not a url", null, true)
        om.createSession(native)
        om.startSessionFor(native)
        // Video start on the NATIVE_DISPLAY session adds no event; only the impression is
        // recorded.
        om.signalVideoStartFor(native, 30000f, 0.5f)
        om.signalImpressionFor(native)
        val nativeSession = sessionOf(native)
        assertEquals(CreativeType.NATIVE_DISPLAY, nativeSession.configuration.creativeType)
        assertEquals(listOf("impressionOccurred"), nativeSession.events)
        assertTrue(nativeSession.context.verificationScriptResources.isEmpty())
        // stopSessionFor was never called for this view, so its session is still open.
        assertFalse(nativeSession.isFinished)
    }
}
