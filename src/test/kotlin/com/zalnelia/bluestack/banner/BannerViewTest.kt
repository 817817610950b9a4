package com.zalnelia.bluestack.banner

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.R
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.listener.BannerListener
import com.zalnelia.bluestack.renderer.view.BaseWebView
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Size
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
import stubserver.StandInServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class BannerViewTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    private lateinit var root: FrameLayout
    /**
     * The SDK callbacks append to this list while the test polls it. A CopyOnWriteArrayList lets
     * the test iterate it during those appends without a ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        resetSdkProcessState()
        // The waterfall placement lists nofill at priority 1 and banner at priority 2, so the
        // second server is tried only after the first has no fill. The capped placement has
        // capping-period 1 and capping-period-delay 3600, so a second load within the hour is
        // refused.
        server = startStandInBackend(data.root, "config/banner-app.json" to
            """{"name": "banner-app", "placements": [
               {"id": "/banner-app/banner", "refresh-rate": 30, "adservers": [${adServer("banner", 1)}]},
               {"id": "/banner-app/waterfall", "adservers": [${adServer("nofill", 1)}, ${adServer("banner", 2)}]},
               {"id": "/banner-app/video", "adservers": [${adServer("video", 1)}]},
               {"id": "/banner-app/measured", "adservers": [${adServer("measured", 1)}]},
               {"id": "/banner-app/nofill", "adservers": [${adServer("nofill", 1)}]},
               {"id": "/banner-app/capped", "capping-period": 1, "capping-period-delay": 3600,
                "adservers": [${adServer("banner", 1)}]}]}""",
            withStandInData = true
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        root = FrameLayout(activity)
        activity.setContentView(root)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun initialize() {
        // Every ad test needs the SDK initialized first. This blocks until the listener reports
        // "initialized".
        MobileAds.initialize(activity, "banner-app", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) { events.add("initialized") }
        })
        await("initialized")
    }

    /**
     * waitUntil can return without the condition holding. The assert then re-checks it and fails
     * with the events seen so far in its message.
     */
    private fun await(event: String) {
        waitUntil { event in events }
        assertTrue("no $event in $events", event in events)
    }

    private fun awaitRequest(path: String): StandInServer.Request? {
        // Drawing the decor view while polling gives view-based tracking, such as impression
        // counting, the chance to run. The lookup after the wait returns null if no matching
        // request came.
        waitUntil(drawOn = activity.window.decorView) { server.requests().any { it.path() == path } }
        return server.requests().firstOrNull { it.path() == path }
    }

    /**
     * Each event is one string. A failure is recorded by the exception's simple class name, for
     * example "failed NoAdError", and resizes are not recorded.
     */
    private val listener = object : BannerViewListener {
        override fun onAdLoad(preferredHeightDP: Int) { events.add("loaded $preferredHeightDP") }
        override fun onAdFailToLoad(exception: Exception) { events.add("failed ${exception.javaClass.simpleName}") }
        override fun onResize(size: Size) {}
        override fun onAdClick() { events.add("clicked") }
        override fun onAdRefresh() { events.add("refreshed") }
        override fun onAdFailToRefresh(exception: Exception) { events.add("refresh failed $exception") }
    }

    /**
     * The banner is added under root so it sits in the activity's window. The on-screen and
     * visibility checks in the tests depend on that.
     */
    private fun banner(placement: String) = BannerView(activity).apply {
        placementId = placement
        setBannerViewListener(listener)
        root.addView(this)
    }

    /**
     * Searches depth-first and returns the first WebView found anywhere under the view, or null if
     * there is none.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Counts ad requests, which go to path "/", for one ad server's "s" value. For example, after
     * a load and one refresh on the banner placement the count is 2.
     */
    private fun adRequests(s: String) = server.requests().count { it.path() == "/" && it.param("s") == s }

    /**
     * Covers the full lifecycle: the served HTML reaches the WebView, an impression is tracked, a
     * click opens the in-app browser, and a refresh fires after the placement's interval.
     */
    @Test
    fun bannerViewLoadsShowsTheHtmlTracksTheImpressionAndRefreshes() {
        initialize()
        val banner = banner("/banner-app/banner")

        banner.load()

        await("loaded 50")
        // The shadow keeps the last HTML passed to loadDataWithBaseURL, which is the markup the
        // SDK rendered.
        val html = shadowOf(webViewIn(banner)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("Stand-in banner 320x50"))
        assertTrue(awaitRequest("/imp/banner") != null)

        // A tap on the ad opens its click URL in the in-app browser (the ad names no clicktype).
        val web = webViewIn(banner) as BaseWebView
        // onInteraction stands for the user's touch. The click URL is then handed to the
        // WebViewClient as a navigation, which the SDK turns into a click.
        web.onInteraction()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, server.baseUrl() + "click/banner")
        await("clicked")
        // The in-app browser is launched as an activity that carries the URL in the "extra_url"
        // extra.
        assertEquals(server.baseUrl() + "click/banner", shadowOf(activity).nextStartedActivity.getStringExtra("extra_url"))

        // The placement's refresh-rate (30 s) passes while the banner is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        await("refreshed")
        // One request for the first load plus one for the refresh.
        assertEquals(2, adRequests("banner"))
        banner.destroy()
    }

    /**
     * A 2000 px spacer above the banner inside a ScrollView keeps it off screen until the scroll.
     */
    @Test
    fun bannerBelowTheScreenCountsNoImpressionUntilScrolledIntoView() {
        initialize()
        val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val scroll = ScrollView(activity).apply { addView(page) }
        root.addView(scroll)
        page.addView(View(activity), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000))
        val banner = BannerView(activity).apply { placementId = "/banner-app/banner"; setBannerViewListener(listener) }
        page.addView(banner)
        banner.load()
        await("loaded 50")

        // Drawn for 2 s (the placement asks 1 s in view) while below the screen's bottom.
        val later = System.currentTimeMillis() + 2000
        // The time passes on the real clock while the view tree keeps being drawn, so any
        // visibility check runs with the banner off screen.
        waitUntil(drawOn = activity.window.decorView) { System.currentTimeMillis() > later }
        assertEquals(0, server.requests().count { it.path() == "/imp/banner" })

        // Scrolling by the spacer's height brings the banner into view, and only then is the
        // impression sent.
        scroll.scrollTo(0, 2000)
        assertTrue(awaitRequest("/imp/banner") != null)
    }

    @Test
    fun theViewabilityReportLeavesOutTheTimeTheBannerWasHidden() {
        // Copies the stock banner ad and inserts the viewability URL and a 5 s maxViewabilityTime
        // as its first keys, by replacing the first "{" of the JSON.
        File(data.root, "ads/measured.json").writeText(File("stubs/server/data/ads/banner.json").readText().replaceFirst("{",
            """{"viewabilityurl": "{{BASE}}viewability?visible=soltebex:viewabilityperiod&total=soltebex:viewabilitytotalperiod",
               "maxViewabilityTime": 5,"""))
        initialize()
        val banner = banner("/banner-app/measured")
        banner.load()
        await("loaded 50")
        assertTrue(awaitRequest("/imp/banner") != null)

        // Hidden for 2 s, then the 5 s that the ad server measures run out.
        banner.visibility = View.GONE
        val later = System.currentTimeMillis() + 2000
        waitUntil(drawOn = activity.window.decorView) { System.currentTimeMillis() > later }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val report = awaitRequest("/viewability")!!
        // With 2 s hidden, the visible time should trail the total by about 2 s. The check asks
        // for more than 1.5 s, which leaves 0.5 s of slack.
        assertTrue(report.toString(), report.param("visible")!!.toFloat() < report.param("total")!!.toFloat() - 1.5f)
    }

    /**
     * The legacy AdsFactory path. The expected event is "bannerDidLoad 50", so the index passed to
     * bannerDidLoad is 50 here.
     */
    @Test
    fun oldApiLoadBannerCallsBannerDidLoad() {
        initialize()
        val factory = AdsFactory(activity)
        factory.setPlacementId("/banner-app/banner")
        factory.setBannerListener(object : BannerListener {
            override fun bannerDidLoad(view: View, index: Int) { events.add("bannerDidLoad $index") }
            override fun bannerDidFail(e: Exception) { events.add("bannerDidFail $e") }
            override fun bannerResize(frame: Frame) {}
        })

        factory.loadBanner(Frame(320, 50), null)

        await("bannerDidLoad 50")
        factory.releaseMemory()
    }

    /**
     * Builds the view from an attribute set, the way it is built when inflated from XML.
     */
    @Test
    fun bannerViewFromXmlReadsItsAttributes() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.placementId, "/banner-app/banner").addAttribute(R.attr.adSize, "MEDIUM_RECTANGLE").build()
        val fromXml = BannerView(activity, attrs)
        assertEquals("/banner-app/banner", fromXml.placementId)
        assertEquals(BannerAdSize.MEDIUM_RECTANGLE, fromXml.adSize)

        // Without the attributes: the default size, and load() reports the empty id.
        val bare = BannerView(activity, Robolectric.buildAttributeSet().build())
        assertEquals(BannerAdSize.BANNER, bare.adSize)
        bare.setBannerViewListener(listener)
        bare.load()
        // An empty placement id fails the load with a plain Exception rather than a subclass of
        // it. It is the only event because initialize() was never called in this test.
        assertEquals("failed Exception", events.single())
    }

    @Test
    fun videoFormatBannerPlaysItsVideoUrl() {
        // 64 zero bytes are served as the clip. The request for it is real, but playback must
        // fail.
        File(data.root, "content/clip.mp4").writeBytes(ByteArray(64))
        File(data.root, "ads/video.json").writeText(
            """{"adid": 1004, "type": "banner", "format": "video", "videoUrls": ["{{BASE}}content/clip.mp4"],
               "adspaceWidth": 320, "adspaceHeight": 50, "impurl": ["{{BASE}}imp/video"], "clickurl": "{{BASE}}click/video"}"""
        )
        initialize()
        banner("/banner-app/video").load()

        // ExoPlayer fetches the file; its playback thread runs on the emulated clock. The bytes are no
        // video, so the player's error reaches the banner's listener.
        assertTrue(awaitRequest("/content/clip.mp4") != null)
        // Gives up to 100 rounds of 100 ms on the emulated clock plus 20 ms of real time to the
        // player thread. It stops once a second event, after "initialized", has arrived.
        repeat(100) { if (events.size < 2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) } }
        await("failed NoAdError")
    }

    /**
     * The nofill server answers first with no ad, and the banner server then fills the slot. Each
     * one gets exactly one request.
     */
    @Test
    fun waterfallTriesTheNextAdServerWhenOneHasNoFill() {
        initialize()
        banner("/banner-app/waterfall").load()

        await("loaded 50")
        assertEquals(1, adRequests("nofill"))
        assertEquals(1, adRequests("banner"))
    }

    /**
     * The four failure kinds, one per call in order: before initialization, unknown placement, no
     * fill, and a capped placement.
     */
    @Test
    fun failuresReachTheListener() {
        banner("/banner-app/banner").load()
        await("failed SDKUninitializedError")

        initialize()
        banner("/banner-app/unknown").load()
        await("failed WrongPlacementIdError")

        banner("/banner-app/nofill").load()
        await("failed NoAdError")

        val capped = banner("/banner-app/capped")
        capped.load()
        await("loaded 50")
        capped.load()
        await("failed RequestCappedError")
        // The capped second load is refused inside the SDK, so no second ad request reaches the
        // server.
        assertEquals(1, adRequests("banner"))
    }

    private fun adServer(s: String, priority: Int) =
        """{"name": "mngperf", "priority": $priority, "adapter": "mngperf", "params": {"s": "$s", "timeout": "5"}}"""
}
