package com.zalnelia.bluestack.interstitial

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
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.listener.InterstitialListener
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Full-screen ads through the public API, served by the stand-in server; shared by RewardedAdTest. */
abstract class FullscreenAdTestBase {

    @get:Rule
    val data = TemporaryFolder()

    protected lateinit var server: StandInServer
    protected lateinit var activity: Activity
    protected val events = CopyOnWriteArrayList<String>()

    /** Ad JSON served for placement /6006/<name> (s = fs-<name>). */
    abstract fun ads(): Map<String, String>

    @Before
    fun setUp() {
        resetSdkProcessState()
        // Every subclass gets the nofill placement for its own use, whatever ads() returns.
        val ads = ads() + ("nofill" to """{"error": "no ad"}""")
        // Builds one placement entry per ad name, joined with commas into the config's placement
        // array.
        val placements = ads.keys.joinToString {
            """{"id": "/6006/$it", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "fs-$it", "timeout": "5"}}]}"""
        }
        // The ad files are spread as vararg pairs after the config file.
        server = startStandInBackend(data.root, "config/6006.json" to """{"appid": 6006, "placements": [$placements]}""",
            *ads.map { (name, json) -> "ads/fs-$name.json" to json }.toTypedArray(), withStandInData = true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeSdk(activity, "6006")
        assertTrue(MobileAds.isInitialized())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Builds the activity the ad started and finishes loading its page (Robolectric's WebView loads nothing). */
    protected fun startedAdPage(): WebView {
        // Robolectric does not run a started activity by itself, so the helper builds it and takes
        // the first WebView in it.
        val webView = findView<WebView>(startTheScreenTheSdkStarted().window.decorView)!!
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        return webView
    }

    /**
     * A down and an up at (0, 0) stand for the user's touch. The URL is then handed to the
     * WebViewClient as the navigation that touch led to.
     */
    protected fun tap(webView: WebView, url: String) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        }
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

    /** The close button shows after its countdown; a tap on it closes the ad shown with that view. */
    protected fun close(adView: View) {
        // Ten seconds on the emulated clock is far longer than the 2 s close delay the
        // interstitial ads here are served with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        findView<CloseableContainer>(adView.rootView)!!.closeButton.performClick()
    }
}

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest : FullscreenAdTestBase() {

    /**
     * The "%d" placeholder is filled with the "exp" value, which differs between the two
     * placements.
     */
    private val ad = """{"adid": 61, "type": "interstitial", "format": "html", "content": "<a href=\"{{BASE}}click\">ad</a>",
        "impurl": ["{{BASE}}imp"], "clickurl": "{{BASE}}click", "exp": %d, "closeAppearanceDelay": 2}"""

    /**
     * "inter" is served with exp 3600 and "expiring" with exp 1. The test sleeps 1.5 s after
     * loading the latter so that it has expired.
     */
    override fun ads() = mapOf("inter" to ad.format(3600), "expiring" to ad.format(1))

    private fun interstitial(placement: String) = InterstitialAd(activity, placement).apply {
        setInterstitialAdListener(FullScreenEvents(events))
    }

    @Test
    fun loadShowClickAndClose() {
        val ad = interstitial("/6006/inter")
        ad.load()
        await { "loaded" in events }
        assertTrue(ad.isReady())

        ad.show()
        val page = startedAdPage()
        await { "displayed" in events }
        tap(page, server.baseUrl() + "click")
        await { "clicked" in events }
        // The served 2 s close delay: a tap on the close button before it ends is not taken.
        val closeButton = findView<CloseableContainer>(page.rootView)!!.closeButton
        // 1900 ms is just under the 2 s delay. The idle that follows the click runs anything it
        // queued, so the check below sees its real effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("dismissed" in events)
        // This brings the clock to exactly 2000 ms, so the second click closes the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        closeButton.performClick()
        await { "dismissed" in events }

        // The exact list shows that the refused early click produced no event.
        assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)
    }

    @Test
    fun oldApiLoadsAndDisplaysThroughInterstitialListener() {
        val factory = AdsFactory(activity)
        factory.setPlacementId("/6006/inter")
        factory.setInterstitialListener(object : InterstitialListener {
            override fun interstitialDidLoad() { events.add("load") }
            override fun interstitialDidFail(e: Exception) { events.add("fail") }
            override fun interstitialDisappear() { events.add("disappear") }
            override fun interstitialDidShown() { events.add("shown") }
        })
        factory.loadInterstitial(false)
        await { "load" in events }
        assertTrue(factory.isInterstitialReady())

        assertTrue(factory.displayInterstitial())
        val page = startedAdPage()
        await { "shown" in events }
        close(page)
        await { "disappear" in events }
        // Once the ad has been shown and closed, the factory reports that there is nothing left to
        // display.
        assertFalse(factory.displayInterstitial())
    }

    /**
     * The expected events below map to the calls in order. The show before load gives a plain
     * Exception, the show after dismissal gives AlreadyShownInterstitialError, and the expired ad
     * gives AdExpiredError.
     */
    @Test
    fun showIsRefusedBeforeLoadAfterExpiryAndOnceShown() {
        val ad = interstitial("/6006/inter")
        ad.show()
        ad.load()
        await { "loaded" in events }
        ad.show()
        val page = startedAdPage()
        await { "displayed" in events }
        close(page)
        await { "dismissed" in events }
        ad.show()

        val expiring = interstitial("/6006/expiring")
        expiring.load()
        // There are two "loaded" events now, one from each placement.
        await { events.count { it == "loaded" } == 2 }
        Thread.sleep(1500)
        expiring.show()
        // Seven events is the full expected list below, so the wait ends once the expiry refusal
        // has arrived.
        await { events.size == 7 }

        assertEquals(
            listOf("failedToDisplay:Exception", "loaded", "displayed", "dismissed",
                "failedToDisplay:AlreadyShownInterstitialError", "loaded", "failedToDisplay:AdExpiredError"),
            events
        )
    }

    @Test
    fun noFillFailsTheLoad() {
        // The nofill placement's ad file holds only an error object. The load fails and the ad is
        // not ready.
        val ad = interstitial("/6006/nofill")
        ad.load()
        await { events.isNotEmpty() }
        assertEquals(listOf("failedToLoad"), events)
        assertFalse(ad.isReady())
    }
}
