package com.zalnelia.bluestack.sdk.perf.infeed

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.Initializer
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.listener.InfeedListener
import com.zalnelia.bluestack.listener.ThumbnailListener
import com.zalnelia.bluestack.sdk.perf.thumbnail.ThumbnailAdView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import stubserver.StandInServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Robolectric has no web engine: a WebView given HTML reports the page as finished, as on a device. */
@Implements(WebView::class)
class FinishingWebViewShadow : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FinishingWebViewShadow::class])
class InfeedThumbnailTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var context: Context
    private val events = CopyOnWriteArrayList<Any>()
    private val listener = object : InfeedListener, ThumbnailListener {
        override fun infeedDidLoad(view: View, index: Int) { events.add(view to index) }
        override fun infeedDidFail(e: Exception) { events.add(e) }
        override fun thumbnailDidLoad() { events.add("thumbnail") }
        override fun thumbnailDidClosed() {}
        override fun thumbnailDidFail(exception: Exception) { events.add(exception) }
        override fun thumbnailDidDisplayed() {}
        override fun thumbnailDidClicked() {}
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        MobileAds.setInitializer(Initializer())
        for (name in listOf("cachedDispatcherConfigRepository", "cachedAdSharedPreferences")) {
            DependencyProvider::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        File("stubs/server/data").copyRecursively(data.root)
        val html = """<html><body style=\"margin:0\"><div style=\"width:320px;height:180px\">ad</div></body></html>"""
        File(data.root, "ads/feed.json").writeText(
            """{"adid": 1010, "type": "banner", "format": "html", "content": "$html", "adspaceWidth": 320,
               "adspaceHeight": 180, "impurl": ["{{BASE}}imp/feed"], "clickurl": "{{BASE}}click/feed"}"""
        )
        File(data.root, "config/4310.json").writeText(
            """{"appid": 4310, "placements": [""" + listOf("feed", "nofill").joinToString(",") {
                """{"id": "/4310/$it", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "$it", "timeout": "5"}}]}"""
            } + "]}"
        )
        server = StandInServer(data.root.toPath()).useAsBackend()
        MobileAds.initialize(context, "4310", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) {}
        })
        await { MobileAds.isInitialized() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun factory(placement: String) = AdsFactory(context).apply {
        setPlacementId(placement)
        setInfeedListener(listener)
        setThumbnailListener(listener)
    }

    @Test
    fun infeedLoadsWithTheFrameHeightAndNoFillFails() {
        factory("/4310/feed").loadInfeed(InfeedFrame(320, InfeedFrame.INFEED_RATIO_4_3))
        await { events.isNotEmpty() }
        assertEquals(240, (events.single() as Pair<*, *>).second)
        val request = server.requests().first { it.param("s") == "feed" }
        assertEquals(listOf("320", "240", "1"), listOf(request.param("w"), request.param("h"), request.param("c_infeed")))

        factory("/4310/nofill").loadInfeed(InfeedFrame(320))
        await { events.size > 1 }
        assertTrue(events[1] is Exception)
    }

    @Test
    fun thumbnailLoadsAndShowsAtTheAskedCornerAndNoFillFails() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = factory("/4310/feed")
        ads.loadThumbnail(0, 0, 3, 10, 20)
        await { events.isNotEmpty() }
        assertEquals("thumbnail", events.single())
        assertTrue(ads.isThumbnailReady())

        assertTrue(ads.showThumbnail(activity))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val shown = content.getChildAt(content.childCount - 1) as ViewGroup
        assertTrue(shown.getChildAt(0) is ThumbnailAdView)
        val params = shown.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(Gravity.BOTTOM or Gravity.START, 10, 20),
            listOf(params.gravity, params.leftMargin, params.bottomMargin))

        factory("/4310/nofill").loadThumbnail()
        await { events.size > 1 }
        assertTrue(events[1] is Exception)
    }
}
