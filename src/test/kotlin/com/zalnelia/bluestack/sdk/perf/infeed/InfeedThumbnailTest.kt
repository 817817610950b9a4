/*
 * Tests the infeed and thumbnail formats loaded through AdsFactory. setUp clears SDK state and
 * serves app 4310 with two mngperf placements. "/4310/feed" is backed by a 320x180 HTML banner and
 * "/4310/nofill" fails to load. It then initializes MobileAds and polls until it reports
 * initialized. One listener object implements both InfeedListener and ThumbnailListener and
 * records only load results and failures in one list, which the tests read by position. Infeed is
 * checked for the value it reports and the size it requests; thumbnail is checked for how it is
 * placed in the activity's content view.
 */
package com.zalnelia.bluestack.sdk.perf.infeed

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.listener.InfeedListener
import com.zalnelia.bluestack.listener.ThumbnailListener
import com.zalnelia.bluestack.sdk.perf.thumbnail.ThumbnailAdView
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.util.InfeedFrame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class InfeedThumbnailTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var context: Context
    /**
     * The element type is Any because the list holds an infeed (view, second argument) Pair, the
     * string "thumbnail", or a failure Exception.
     */
    private val events = CopyOnWriteArrayList<Any>()
    private val listener = object : InfeedListener, ThumbnailListener {
        override fun infeedDidLoad(view: View, index: Int) { events.add(view to index) }
        override fun infeedDidFail(e: Exception) { events.add(e) }
        override fun thumbnailDidLoad() { events.add("thumbnail") }
        // Closed, displayed and clicked callbacks record nothing, so the list holds only load
        // outcomes.
        override fun thumbnailDidClosed() {}
        override fun thumbnailDidFail(exception: Exception) { events.add(exception) }
        override fun thumbnailDidDisplayed() {}
        override fun thumbnailDidClicked() {}
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        resetSdkProcessState()
        // The quotes are backslash-escaped because this markup is embedded inside a JSON string
        // value of the served ad.
        val html = """<html><body style=\"margin:0\"><div style=\"width:320px;height:180px\">ad</div></body></html>"""
        // Each placement entry is joined from its suffix and passes that suffix as the "s"
        // parameter, which the infeed test later uses to find its request.
        server = startStandInBackend(data.root,
            "ads/feed.json" to """{"adid": 1010, "type": "banner", "format": "html", "content": "$html", "adspaceWidth": 320,
               "adspaceHeight": 180, "impurl": ["{{BASE}}imp/feed"], "clickurl": "{{BASE}}click/feed"}""",
            "config/4310.json" to """{"appid": 4310, "placements": [""" + listOf("feed", "nofill").joinToString(",") {
                """{"id": "/4310/$it", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "$it", "timeout": "5"}}]}"""
            } + "]}",
            withStandInData = true
        )
        // The listener is empty; readiness is polled through isInitialized instead.
        MobileAds.initialize(context, "4310", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) {}
        })
        waitUntil { MobileAds.isInitialized() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Each call makes a new factory for one placement, sharing the one listener so every outcome
     * lands in events.
     */
    private fun factory(placement: String) = AdsFactory(context).apply {
        setPlacementId(placement)
        setInfeedListener(listener)
        setThumbnailListener(listener)
    }

    @Test
    fun infeedLoadsWithTheFrameHeightAndNoFillFails() {
        // The test expects height 240 for width 320 with this ratio, which is 320 × 3 / 4.
        factory("/4310/feed").loadInfeed(InfeedFrame(320, InfeedFrame.INFEED_RATIO_4_3))
        waitUntil { events.isNotEmpty() }
        // 240 is the second argument infeedDidLoad received for the loaded view.
        assertEquals(240, (events.single() as Pair<*, *>).second)
        val request = server.requests().first { it.param("s") == "feed" }
        // The request carries the frame as w=320 and h=240, plus c_infeed=1.
        assertEquals(listOf("320", "240", "1"), listOf(request.param("w"), request.param("h"), request.param("c_infeed")))

        // This frame has no ratio argument; the nofill load must add an Exception as the second
        // event.
        factory("/4310/nofill").loadInfeed(InfeedFrame(320))
        waitUntil { events.size > 1 }
        assertTrue(events[1] is Exception)
    }

    @Test
    fun thumbnailLoadsAndShowsAtTheAskedCornerAndNoFillFails() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = factory("/4310/feed")
        // The assertions below tie the last three arguments, 3, 10 and 20, to bottom-start
        // gravity, a left margin of 10 and a bottom margin of 20. The first two arguments are not
        // checked.
        ads.loadThumbnail(0, 0, 3, 10, 20)
        waitUntil { events.isNotEmpty() }
        assertEquals("thumbnail", events.single())
        assertTrue(ads.isThumbnailReady())

        assertTrue(ads.showThumbnail(activity))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The shown thumbnail is the last child added to android.R.id.content, a wrapper whose
        // first child is the ThumbnailAdView.
        val shown = content.getChildAt(content.childCount - 1) as ViewGroup
        assertTrue(shown.getChildAt(0) is ThumbnailAdView)
        val params = shown.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(Gravity.BOTTOM or Gravity.START, 10, 20),
            listOf(params.gravity, params.leftMargin, params.bottomMargin))

        // A nofill thumbnail load with default arguments must add an Exception as the second
        // event.
        factory("/4310/nofill").loadThumbnail()
        waitUntil { events.size > 1 }
        assertTrue(events[1] is Exception)
    }
}
