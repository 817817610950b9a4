/*
 * Tests the prebid adapter against two servers. One is the backend for app 4646, serving the
 * config and a video ad. The other is an in-process HttpServer playing the Prebid server, which
 * records each auction body in auctions and answers with one banner bid unless noBids is set.
 * setUp points the prebid init params at that HttpServer's port, and tearDown stops both servers.
 * The tests check the init status, that an auction without bids becomes a failed banner load, that
 * the winning markup reaches a WebView under the banner or the ad screen, and that the auction
 * body carries the stored ids and the interstitial flag. PageLoadingWebViewShadow lets the tests
 * read back the data each WebView loaded.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.loadAsContentOf
import com.zalnelia.bluestack.testing.FullScreenEvents
import com.zalnelia.bluestack.testing.viewsUnder
import com.zalnelia.bluestack.testing.startTheScreenTheSdkStarted
import com.zalnelia.bluestack.testing.findView
import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.initialization.MediationAdapterStatus.AdapterState
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import stubserver.StandInServer
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer
import java.time.Duration
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class PrebidAuctionTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    private var status: SDKInitializationStatus? = null
    /**
     * The HttpServer's handler thread writes to this list while the test reads it, so it is
     * thread-safe. Tests call single() on it, so each test expects exactly one auction.
     */
    private val auctions = CopyOnWriteArrayList<String>()
    /**
     * Set before loading to make the handler answer auctions with 204 and no body.
     */
    private var noBids = false

    /** The Prebid server: GET status, POST openrtb2/auction answered with one banner bid (or 204: no bids). */
    private val prebidServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // Any path other than /openrtb2/auction, such as the status request, gets an empty body.
        createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/openrtb2/auction") {
                auctions.add(exchange.requestBody.readBytes().decodeToString())
                """{"seatbid": [{"bid": [{"price": 1.5, "w": 320, "h": 50, "adm": "<div id='prebid-win'>bid</div>",
                   "ext": {"prebid": {"targeting": {"hb_pb": "1.50"}}}}]}]}""".toByteArray()
            } else ByteArray(0)
            // A length of -1 tells HttpServer that no body follows. Worked cases: an auction with
            // bids gets 200 and the body's length; an auction with noBids gets 204 and -1; any
            // other path gets 200 and -1.
            exchange.sendResponseHeaders(if (noBids && body.isNotEmpty()) 204 else 200, if (noBids || body.isEmpty()) -1 else body.size.toLong())
            // With noBids, the exchange is closed without writing. Otherwise the body, even an
            // empty one, is written and use closes the stream.
            if (!noBids) exchange.responseBody.use { it.write(body) } else exchange.close()
        }
        start()
    }

    @Before
    fun setUp() {
        resetSdkProcessState()
        val prebidUrl = "http://127.0.0.1:${prebidServer.address.port}/"
        // Both prebid placements carry the stored request stored-req and the stored impression
        // stored-imp, which the auction bodies are checked for. The video placement goes to the
        // own ad server instead.
        server = startStandInBackend(data.root,
            "config/4646.json" to """{"appid": 4646, "name": "prebid", "init": [{"adapter": "prebid", "params": {"account": "acc-1", "server": "$prebidUrl"}}],
               "placements": [{"id": "/4646/banner", "adservers": [{"name": "prebid", "priority": 1, "adapter": "prebid",
                 "params": {"request": "stored-req", "impression": "stored-imp"}}]},
                 {"id": "/4646/interstitial", "adservers": [{"name": "prebid", "priority": 1, "adapter": "prebid",
                 "params": {"request": "stored-req", "impression": "stored-imp"}}]},
                 {"id": "/4646/video", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "video"}}]}]}""",
            "ads/video.json" to """{"adid": 9, "type": "interstitial", "format": "video", "videoUrls": ["{{BASE}}content/video.mp4"]}"""
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        status = initializeSdk(activity, "4646")
    }

    @After
    fun tearDown() {
        server.stop()
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        prebidServer.stop(0)
    }

    /**
     * Returns the banner together with the outcome, so a test can search the banner's views for
     * the WebView showing the bid.
     */
    private fun loadBanner(): Pair<BannerView, Any?> {
        val banner = BannerView(activity).apply { placementId = "/4646/banner" }
        return banner to banner.loadAsContentOf(activity)
    }

    @Test
    fun aBidderFailureReachesTheListenerAsAFailedLoad() {
        noBids = true
        // With a 204 and no bids, the load outcome is an Exception instead of a height.
        assertTrue(loadBanner().second is Exception)
    }

    @Test
    fun prebidInitReportsItsStatusAndABannerShowsTheWinningBid() {
        // The key is the prebid adapter named in the config's init block.
        assertEquals(AdapterState.READY, status!!.mediationAdapterStatusMap["prebid"]?.state)

        val (banner, outcome) = loadBanner()
        assertEquals(50, outcome)
        // The auction asked for the placement's stored impression and request.
        assertTrue(auctions.single().contains("\"storedrequest\":{\"id\":\"stored-imp\"}"))
        assertTrue(auctions.single().contains("\"storedrequest\":{\"id\":\"stored-req\"}"))
        // Collects the HTML that each WebView under the banner last got through
        // loadDataWithBaseURL, read from its shadow. WebViews that never got data are dropped.
        val shown = viewsUnder(banner).filterIsInstance<WebView>().mapNotNull { Shadow.extract<ShadowWebView>(it).lastLoadDataWithBaseURL?.data }
        // The collected pages are the failure message, so a failed match shows what was loaded.
        assertTrue(shown.toString(), shown.any { it.contains("<div id='prebid-win'>bid</div>") })
    }

    @Test
    fun anInterstitialWinsShowsAndClosesThroughTheListener() {
        // A video interstitial of the own ad server shown before leaves its response to no later ad.
        val video = InterstitialAd(activity, "/4646/video").apply { load() }
        // The video ad must be ready before show is called.
        waitUntil { video.isReady() }
        video.show()
        // Finishes the screen the video interstitial opened, before the prebid interstitial loads.
        startTheScreenTheSdkStarted().finish()

        val events = CopyOnWriteArrayList<String>()
        val ad = InterstitialAd(activity, "/4646/interstitial")
        ad.setInterstitialAdListener(FullScreenEvents(events))
        ad.load()
        waitUntil { events.isNotEmpty() }
        ad.show()
        // The test starts the screen that show asked for, then searches its window for the bid's
        // WebView.
        val adActivity = startTheScreenTheSdkStarted()
        waitUntil { events.size > 1 }
        val shown = viewsUnder(adActivity.window.decorView).filterIsInstance<WebView>().mapNotNull { Shadow.extract<ShadowWebView>(it).lastLoadDataWithBaseURL?.data }
        assertTrue(shown.toString(), shown.any { it.contains("<div id='prebid-win'>bid</div>") })
        // Runs the main looper through ten seconds of fake time, executing anything scheduled in
        // that span, before the close button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Clicking the container's close button is what leads to the dismissed event waited for
        // next.
        findView<CloseableContainer>(adActivity.window.decorView)!!.closeButton.performClick()
        waitUntil { events.size > 2 }

        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        // The only auction here is the interstitial's, and its body must mark the impression with
        // instl 1.
        assertTrue(auctions.single().contains("\"instl\":1"))
    }

}
