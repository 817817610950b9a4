/*
 * Checks that a banner load, for an app whose config sets "debug": 1, posts exactly one event and
 * also posts the tracked request. setUp resets process state and serves a config with one mngperf
 * ad server for the banner placement. It then starts a bare activity and blocks until
 * initialization reports. Callbacks append names to a shared list, and await polls that list and
 * then asserts, so a missing event fails with the collected list in the message.
 */
package com.zalnelia.bluestack

import android.app.Activity
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.util.Size
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class DebugEventsTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * A copy-on-write list lets the test thread read it while callbacks append.
     */
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // Runs before the backend starts, so each test initializes from scratch.
        resetSdkProcessState()
        // The stand-in's ads, and a config of an app in debug mode.
        server = startStandInBackend(data.root, "config/debug-app.json" to
            """{"name": "debug-app", "debug": 1, "placements": [{"id": "/debug-app/banner", "adservers":
               [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "banner", "timeout": "5"}}]}]}""",
            withStandInData = true
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MobileAds.initialize(activity, "debug-app", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) { events.add("initialized") }
        })
        // No test body starts before the SDK has reported initialization.
        await("initialized")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(event: String) {
        waitUntil { event in events }
        // If waitUntil gives up, this assert fails and names the events seen so far.
        assertTrue("no $event in $events", event in events)
    }

    @Test
    fun bannerLoadInDebugModePostsOneEventAndTheTrackedRequest() {
        val banner = BannerView(activity)
        banner.placementId = "/debug-app/banner"
        banner.setBannerViewListener(object : BannerViewListener {
            override fun onAdLoad(preferredHeightDP: Int) { events.add("loaded") }
            override fun onAdFailToLoad(exception: Exception) { events.add("failed $exception") }
            override fun onResize(size: Size) {}
            override fun onAdClick() {}
            override fun onAdRefresh() {}
            override fun onAdFailToRefresh(exception: Exception) {}
        })
        banner.load()
        await("loaded")

        // The pattern is anchored with "$", so only the event path of this app matches.
        val eventPost = server.awaitRequest("/event/debug-app$", 5_000)
        assertNotNull(eventPost)
        assertEquals("POST", eventPost.method())
        val event = JSONObject(eventPost.body()).getJSONArray("event").getJSONObject(0)
        assertEquals("/debug-app/banner", event.getString("placementId"))
        // getString also turns a numeric status into "1", so either JSON form passes.
        assertEquals("1", event.getString("status"))

        val tracked = server.awaitRequest("/adrequest-adn/debug-app$", 5_000)
        val request = JSONObject(tracked!!.body()).getJSONArray("requests").getJSONObject(0)
        assertEquals("/debug-app/banner", request.getString("placementId"))
        // Status 1 is the "loaded" code that RequestData documents.
        assertEquals(1, request.getInt("status"))

        // Gives a second event post, if one were sent, time to arrive before the count.
        Thread.sleep(300)
        // Exactly one matching path proves that one load posted one event.
        assertEquals(1, server.requests().count { it.path().endsWith("/event/debug-app") })
        banner.destroy()
    }
}
