package com.zalnelia.bluestack.unity

import com.zalnelia.bluestack.testing.startTheScreenTheSdkStarted
import com.zalnelia.bluestack.testing.findView
import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.unity.banner.UnityBannerAd
import com.zalnelia.bluestack.unity.banner.UnityBannerAdListener
import com.zalnelia.bluestack.unity.interstitial.UnityInterstitialAd
import com.zalnelia.bluestack.unity.interstitial.UnityInterstitialAdListener
import com.zalnelia.bluestack.unity.native_.UnityNativeAd
import com.zalnelia.bluestack.unity.native_.UnityNativeAdListener
import com.zalnelia.bluestack.unity.rewarded.UnityRewardedAdListener
import com.zalnelia.bluestack.unity.rewarded.UnityRewardedVideoAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StandInServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Does the game engine's part: calls the bridge with its Activity and records the callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class UnityBridgeTest {

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * A copy-on-write list lets await and its failure message iterate the events while a callback
     * appends to them, without a ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // Without this reset, the initializer and cached repository or preferences left by an
        // earlier test would carry into this one.
        resetSdkProcessState()
        server = StandInServer().useAsBackend()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The placement ids used by the tests below carry this same app id as their first path
        // segment.
        MobileAds.initialize(activity, "test-app", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) { events.add("initialized") }
        })
        // This runs posted work without moving the looper clock, so initialization must finish
        // without any delayed timer firing.
        await("initialized")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(event: String, advanceClock: Boolean = false) {
        waitUntil(advanceClock) { event in events }
        // The message lists every event that did arrive, so a failure shows what came instead of
        // the awaited one.
        assertTrue("no $event in $events", event in events)
    }

    /** The full-screen activity the SDK started: its page finishes or its video plays until that event, the user closes it. */
    private fun runFullscreenActivity(until: String, closed: String) {
        val screen = startTheScreenTheSdkStarted()
        // The page client is told the page finished (with a null URL) directly, and a screen with
        // no WebView skips this step.
        findView<WebView>(screen.window.decorView)?.let { shadowOf(it).webViewClient.onPageFinished(it, null) }
        // The clock advances here so that delayed work such as playback or a countdown can reach
        // the awaited event.
        await(until, advanceClock = true)
        // Moving the clock a further 10 s lets any work the screen posted with a delay of up to
        // that long run before the close button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // If the screen has no CloseableContainer, the !! fails the test here with a
        // NullPointerException.
        findView<CloseableContainer>(screen.window.decorView)!!.closeButton.performClick()
        await(closed)
    }


    @Test
    fun bannerLoadsIntoTheActivity() {
        val banner = UnityBannerAd(activity, object : UnityBannerAdListener {
            override fun onBannerDidLoad() { events.add("didLoad") }
            override fun onBannerDidFailed(errorCode: UnityBlueStackError) { events.add("failed ${errorCode.errorMessage}") }
            override fun onAdClicked() {}
            override fun onBannerDidRefresh() {}
            override fun onBannerDidFailToRefresh(errorCode: UnityBlueStackError) {}
            override fun onBannerHide() {}
            override fun onBannerDisplay() {}
        })
        banner.createBannerAd("/test-app/banner", 1)
        banner.setSize("BANNER", 50, 320)
        banner.load()
        await("didLoad")
        banner.show()

        // show() put the banner view into a container; that container must hang directly under the
        // activity's content view and be visible.
        val container = banner.getBannerView()!!.parent as View
        assertEquals(activity.findViewById<View>(android.R.id.content), container.parent)
        assertEquals(View.VISIBLE, container.visibility)
        banner.destroy()
    }

    @Test
    fun interstitialAndRewardedLoadShowAndCallBack() {
        val interstitial = UnityInterstitialAd(activity, object : UnityInterstitialAdListener {
            override fun onInterstitialDidLoaded() { events.add("interstitial loaded") }
            override fun onInterstitialDidFail(unityBlueStackError: UnityBlueStackError) { events.add("interstitial failed") }
            override fun onInterstitialClicked() {}
            override fun onInterstitialDisappear() { events.add("interstitial closed") }
            override fun onInterstitialDidShown() { events.add("interstitial shown") }
        })
        interstitial.create("/test-app/interstitial")
        interstitial.load()
        await("interstitial loaded")
        // Showing starts the SDK's full-screen activity, which runFullscreenActivity creates and
        // then drives until the ad is closed.
        interstitial.show()
        runFullscreenActivity("interstitial shown", "interstitial closed")

        var reward: Reward? = null
        val rewarded = UnityRewardedVideoAd(activity, object : UnityRewardedAdListener {
            override fun onRewardedVideoLoaded() { events.add("rewarded loaded") }
            override fun onRewardedVideoError(unityBlueStackError: UnityBlueStackError) { events.add("rewarded failed") }
            override fun onRewardedVideoClicked() {}
            override fun onRewardedVideoClosed() { events.add("rewarded closed") }
            override fun onRewardedVideoAppeared() { events.add("rewarded shown") }
            override fun onUserRewardEarned(earned: Reward?) { reward = earned; events.add("reward") }
        })
        rewarded.create("/test-app/rewarded")
        rewarded.load()
        await("rewarded loaded")
        rewarded.show()
        // The reward arrives during playback, so it is the event awaited before closing; the
        // rewarded ad's "shown" event is checked only afterwards.
        runFullscreenActivity("reward", "rewarded closed")
        assertTrue("rewarded shown" in events)
        assertEquals(10.0, reward!!.amount, 0.0)
    }

    @Test
    fun nativeAdExposesTheServedTitleAndCtaAndRecordsItsImpression() {
        CrossPlatformClientSetup(activity).setPlatformPref()
        val native = UnityNativeAd(activity, object : UnityNativeAdListener {
            override fun onNativeAdDidLoad() { events.add("native loaded") }
            override fun onNativeAdDidFail(unityBlueStackError: UnityBlueStackError) { events.add("native failed") }
            override fun onNativeAdRecordedImpression() { events.add("native impression") }
            override fun onNativeAdPerformedClick() {}
            override fun onNativeAdClose() {}
        })
        native.create("/test-app/native")
        native.load(null)
        await("native loaded")

        assertEquals("Stand-in native ad", native.title)
        assertEquals("Install", native.ctaText)
        native.recordImpression()
        await("native impression")
        // The impression must also reach the server: awaitRequest waits up to 5000 ms and gives
        // null if no request to that path came in.
        assertTrue(server.awaitRequest("/imp/native", 5_000) != null)
    }
}
