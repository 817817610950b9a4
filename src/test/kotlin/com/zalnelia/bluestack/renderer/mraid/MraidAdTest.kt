package com.zalnelia.bluestack.renderer.mraid

import com.zalnelia.bluestack.testing.await
import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.FullScreenEvents
import com.zalnelia.bluestack.testing.startTheScreenTheSdkStarted
import com.zalnelia.bluestack.testing.findView
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.madvertise.adsession.AdSession
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.util.Size
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import stubserver.StandInServer
import java.util.concurrent.CopyOnWriteArrayList
import org.mozilla.javascript.Context as Js
import org.mozilla.javascript.Scriptable

/** MRAID ads of the own ad server in a banner and an interstitial; the page's mraid:// calls go through its WebViewClient. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class MraidAdTest {
    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        resetSdkProcessState()
        val placements = listOf("mraid", "mraid-int").joinToString {
            """{"id": "/4343/$it", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "$it", "timeout": "5"}}]}"""
        }
        server = startStandInBackend(data.root,
            "config/4343.json" to """{"appid": 4343, "placements": [$placements]}""",
            "ads/mraid.json" to """{"adid": 77, "type": "banner", "format": "html", "mraid": true, "adspaceWidth": 320, "adspaceHeight": 50,
               "contentUrl": "{{BASE}}content/mraid.html", "omscript": "{{BASE}}omsdk.js", "impurl": ["{{BASE}}imp/mraid"]}""",
            "ads/mraid-int.json" to
            """{"adid": 78, "type": "interstitial", "format": "html", "mraid": true, "contentUrl": "{{BASE}}content/mraid.html"}""",
            // A standard MRAID creative: it waits for ready, then follows the state changes.
            "content/mraid.html" to """<script src="mraid.js"></script><script>var seen = [];
               function ready() { seen.push('ready ' + mraid.getState()); mraid.addEventListener('stateChange', function (s) { seen.push(s); }); }
               if (mraid.getState() === 'loading') mraid.addEventListener('ready', ready); else ready();</script><div>mraid ad</div>"""
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeSdk(activity, "4343")
        assertTrue(MobileAds.isInitialized())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun field(owner: Any, name: String): Any {
        var type: Class<*>? = owner.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(owner) }
            type = type.superclass
        }
        error(name)
    }

    private fun find(view: View?): MraidAdView? = view?.let { findView<MraidAdView>(it) }

    /** The MRAID view once its page is in the web view. */
    private fun loadedMraid(root: () -> View?): MraidAdView {
        await { find(root())?.let { shadowOf(it.currentWebView).lastLoadDataWithBaseURL != null } == true }
        return find(root())!!
    }

    private fun <T> js(block: (Js) -> T): T = try { block(Js.enter()) } finally { Js.exit() }

    /**
     * The device's web engine for the page in the web view, played by Rhino: the page's scripts run once (those
     * of the SDK's assets too), then each javascript: URL the SDK sent; an mraid:// URL the page sets as its
     * location goes to the web view's client.
     */
    private inner class Page(private val web: WebView) {
        private val scope: Scriptable = js { it.initStandardObjects() }
        private var evaluated = 0

        init {
            val html = shadowOf(web).lastLoadDataWithBaseURL.data
            run("var window = this;\n" + Regex("<script([^>]*)>(.*?)</script>", RegexOption.DOT_MATCHES_ALL).findAll(html)
                .joinToString("\n") { val (attributes, inline) = it.destructured
                    when {
                        "src=" !in attributes -> inline
                        // Without a base URL the creative's own relative mraid.js loads nothing.
                        "android_asset/" !in attributes -> ""
                        else -> activity.assets.open(attributes.substringAfter("android_asset/").substringBefore('"')).reader().readText()
                    } })
        }

        fun run(script: String): String {
            val result = js { it.evaluateString(scope, script, "page", 1, null) }
            val sent = Shadow.extract<PageLoadingWebViewShadow>(web).javascriptUrls
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (evaluated < sent.size) {
                    js { it.evaluateString(scope, sent[evaluated++].removePrefix("javascript:"), "sdk", 1, null) }
                    continue
                }
                val location = scope.get("location", scope) as? CharSequence ?: return result.toString()
                scope.delete("location")
                shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location.toString())
            }
        }
    }

    private fun command(mraid: MraidAdView, url: String) {
        shadowOf(mraid.currentWebView).webViewClient.shouldOverrideUrlLoading(mraid.currentWebView, url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mraidBannerRendersCountsOmImpressionOpensOnTapAndExpands() {
        val banner = BannerView(activity).apply { placementId = "/4343/mraid" }
        banner.setBannerViewListener(object : BannerViewListener {
            override fun onAdLoad(preferredHeightDP: Int) { events += "load" }
            override fun onAdFailToLoad(exception: Exception) { events += "fail" }
            override fun onResize(size: Size) {}
            override fun onAdClick() { events += "click" }
            override fun onAdRefresh() {}
            override fun onAdFailToRefresh(exception: Exception) {}
        })
        activity.setContentView(banner)
        banner.load()
        // Until shown, the ad's view is held by the own ad server's adapter of the banner's factory.
        val mraid = loadedMraid { field(field(banner.adsFactory!!, "mCurrentAdapter"), "mBanner") as View }
        val web = mraid.currentWebView
        await { "load" in events }
        assertTrue(banner in generateSequence(mraid as View) { it.parent as? View })

        // OM: the stand-in script is in the page, the session on its web view gets the impression once viewable.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("omidStandIn"))
        mraid.viewTreeObserver.dispatchOnDraw() // Robolectric draws nothing
        await { AdSession.getCreatedSessions().any { it.adView === web && "impressionOccurred" in it.events } }
        assertTrue(server.awaitRequest("/imp/mraid", 5000) != null)

        // The page has the mraid API: the creative saw ready in the default state.
        val page = Page(web)
        await { page.run("seen.join()") == "ready default" }

        // open needs a tap on the ad first
        command(mraid, "mraid://open?url=https%3A%2F%2Fadvertiser.example%2Fmraid")
        assertNull(shadowOf(activity.application).nextStartedActivity)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            web.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        }
        page.run("mraid.open('https://advertiser.example/mraid')")
        await { "click" in events }
        val opened = generateSequence { shadowOf(activity.application).nextStartedActivity }.map { it.dataString }.toList()
        assertTrue(opened.toString(), "https://advertiser.example/mraid" in opened)

        // the creative's expand lays the web view over the activity, its close brings it back, and it sees both
        page.run("mraid.expand()")
        assertEquals(MraidState.EXPANDED, field(mraid, "state"))
        assertSame(activity.window.decorView, (web.parent as View).parent)
        page.run("mraid.close()")
        assertEquals(MraidState.DEFAULT, field(mraid, "state"))
        assertSame(mraid, web.parent)
        assertEquals("ready default,expanded,default", page.run("seen.join()"))

        // a two-part expand opens the creative's second page over the activity, with the mraid API too
        page.run("mraid.expand('${server.baseUrl()}content/mraid.html')")
        val second = mraid.currentWebView
        assertTrue(second !== web)
        await { shadowOf(second).lastLoadDataWithBaseURL != null }
        val secondPage = Page(second)
        await { secondPage.run("seen.join()") == "ready expanded" }
        assertSame(activity.window.decorView, (second.parent as View).parent)
        // its close throws the second page away and leaves the banner's page in its default state
        secondPage.run("mraid.close()")
        assertEquals(MraidState.DEFAULT, field(mraid, "state"))
        assertSame(web, mraid.currentWebView)
        assertSame(mraid, web.parent)
        assertEquals(View.VISIBLE, mraid.visibility)
        assertNull(second.parent)
        assertEquals("default", page.run("mraid.getState()"))
    }

    @Test
    fun mraidCloseEndsTheInterstitial() {
        val interstitial = InterstitialAd(activity, "/4343/mraid-int")
        interstitial.setInterstitialAdListener(FullScreenEvents(events))
        interstitial.load()
        await { "loaded" in events }
        interstitial.show()
        shadowOf(Looper.getMainLooper()).idle()
        val adActivity = startTheScreenTheSdkStarted()
        val mraid = loadedMraid { adActivity.window.decorView }
        await { "displayed" in events && field(mraid, "state") == MraidState.DEFAULT }

        Page(mraid.currentWebView).run("mraid.close()")
        await { "dismissed" in events }
        assertTrue(adActivity.isFinishing)
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }
}
