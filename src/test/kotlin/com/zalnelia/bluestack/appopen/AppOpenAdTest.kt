/*
 * Tests AppOpenAd against a server config for app 4343. It has one placement per case: a normal
 * ad, no fill, a 500 ms placement timeout, no ad server timeout, a response that expires, and a
 * placement served only by another network. The listener records each event, tagged when it
 * arrives off the main thread, and keeps each load exception. The load helper makes a fresh
 * AppOpenAd per call. The tests drive the main looper themselves and build the AdActivity from the
 * started intent, since nothing else starts it.
 */
package com.zalnelia.bluestack.appopen

import com.zalnelia.bluestack.testing.await
import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.viewsUnder
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.zalnelia.bluestack.renderer.fullscreen.AdActivity
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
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
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AppOpenAdTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Holds only failures, so failures[2] is the third failed load.
     */
    private val failures = CopyOnWriteArrayList<Exception>()
    private val listener = object : AppOpenAdListener {
        // The app updates its views in the callbacks, so each comes on the main thread.
        fun record(event: String) =
            events.add(if (Looper.myLooper() == Looper.getMainLooper()) event else "$event off the main thread")
        override fun onAdLoaded() { record("loaded") }
        override fun onAdFailedToLoad(exception: Exception) {
            failures.add(exception); record("failed: ${exception::class.simpleName}")
        }
        override fun onAdDisplayed() { record("displayed") }
        override fun onAdFailedToDisplay(exception: Exception) { record("display failed") }
        override fun onAdClicked() { record("clicked") }
        override fun onAdDismissed() { record("dismissed") }
    }

    @Before
    fun setUp() {
        resetSdkProcessState()
        // By default the ad server params get "timeout": "5". Passing params = "" drops the
        // timeout, and extra adds fields to the placement itself.
        fun placement(id: String, s: String, extra: String = "", params: String = ", \"timeout\": \"5\"") =
            """{"id": "/4343/$id"$extra, "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "$s"$params}}]}"""
        // The icon is placed under content/ in the served folder; the config's icon URL points to
        // {{BASE}}content/icon.png, and a later test waits for that path.
        File("stubs/server/data/content/icon.png").copyTo(File(data.newFolder("content"), "icon.png"))
        server = startStandInBackend(data.root,
            "config/4343.json" to """{"appid": 4343, "title": "Fruit Basket", "icon": "{{BASE}}content/icon.png",
               "cont_loc_appopen": "Back to the basket", "adv_loc": "Sponsored", "placements": [
               ${placement("appopen", "appopen")}, ${placement("nofill", "nofill")},
               ${placement("slow", "appopen", ", \"timeout\": 500")}, ${placement("short", "appopen", params = "")},
               ${placement("expiring", "appopen-exp")},
               {"id": "/4343/other", "adservers": [{"name": "othernetwork", "priority": 1, "adapter": "othernetwork"}]}]}""",
            "ads/appopen.json" to File("stubs/server/data/ads/appopen.json").readText(),
            "ads/appopen-exp.json" to File("stubs/server/data/ads/appopen.json").readText().replaceFirst("{", "{\"exp\": 1,"),
            "ads/nofill.json" to """{"error": "no ad"}"""
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Fails setup when initialization returns no status.
        assertNotNull(initializeSdk(activity, "4343"))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * A new instance per call keeps the loads within one test apart.
     */
    private fun load(placementId: String): AppOpenAd =
        AppOpenAd(placementId).apply { appOpenAdListener = listener; load(activity) }

    @Test
    fun loadThenShowDisplaysTheAdUnderTheAppHeaderUntilClosed() {
        val ad = load("/4343/appopen")
        await { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        // Zero wait is enough because the ad request was made before "loaded" arrived; its "s"
        // matches the placement's params.
        assertEquals("appopen", server.awaitRequest("^/$", 0)!!.param("s"))

        ad.show(activity)
        var intent: Intent? = null
        // nextStartedActivity hands each intent out once, so the first non-null one is kept across
        // polls.
        await { intent = intent ?: shadowOf(activity.application).nextStartedActivity; intent != null }
        // The test builds AdActivity from the intent, as a device would start it.
        val adActivity = Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()
        val root = adActivity.window.decorView
        val texts = viewsUnder(root).filterIsInstance<TextView>().map { it.text.toString() }
        // The title, the continue label and the advertiser label all come from the app config.
        assertTrue(texts.toString(), texts.containsAll(listOf("Fruit Basket", "Back to the basket", "Sponsored")))
        // The app icon is fetched by Glide from the config's URL.
        assertNotNull(server.awaitRequest("^/content/icon.png$", 5000))

        // The web view finishing its page is what tells the ad is on screen.
        val webView = viewsUnder(root).filterIsInstance<WebView>().single()
        // Calling onPageFinished directly stands for the page finishing on screen.
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        await { events.size == 2 }
        // Back dismisses the ad, which gives the third event.
        adActivity.onBackPressed()
        await { events.size == 3 }

        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        assertTrue(adActivity.isFinishing)
    }

    @Test
    fun anExpiredAdFailsToDisplayAndTheSameInstanceLoadsAgain() {
        val ad = load("/4343/expiring")
        await { events.isNotEmpty() }
        // The response expires 1 s after it arrives.
        Thread.sleep(1200)
        ad.show(activity)
        // The instance that failed to display can load again and reports "loaded".
        ad.load(activity)
        await { events.size == 3 }
        assertEquals(listOf("loaded", "display failed", "loaded"), events)
    }

    @Test
    fun unknownPlacementNoOwnAdServerAndNoFillFailToLoad() {
        // The three loads fail in order: unknown placement, no ad server of its own, no fill.
        load("/4343/unknown")
        load("/4343/other")
        load("/4343/nofill")
        await { events.size == 3 }

        assertEquals(
            listOf("failed: WrongPlacementIdError", "failed: NoAdapterFoundForPlacementIdError", "failed: AdRequestException"),
            events
        )
        // The no-fill message comes from the third load.
        assertEquals("No fill", failures[2].message)
    }

    @Test
    fun placementAndAdServerTimeoutsReachTheListener() {
        // An ad server that takes the connection and never answers.
        ServerSocket(0, 10, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("bluestack.adserver.url", "https://127.0.0.1:${silent.localPort}/")

            // The placement's own 500 ms timeout (main thread clock).
            load("/4343/slow")
            // Advances the main looper clock by 500 ms, so the placement timeout fires at once and
            // is asserted with no wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(listOf("failed: TimeOutError"), events)

            // Without one, the ad server's timeout (1750 ms when the config names none) ends the load.
            load("/4343/short")
            // The ad server's own timeout runs in real time, so this waits instead of advancing
            // the clock.
            await { events.size == 2 }
            assertEquals("failed: TimeOutError", events[1])
        }
    }
}
