/*
 * Tests the adMob and dfp adapters against a local backend serving app 4343's config, whose init
 * block names adMob so its state appears in the initialization status. setUp resets process state,
 * serves the config, builds an activity and keeps the SDKInitializationStatus returned by
 * initializeSdk. The tests cover banner sizes, a waterfall falling through from a failing adMob
 * entry to dfp, a dfp native ad whose assets come from its unit id's query string, and
 * interstitial and rewarded callbacks recorded into one shared event list.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.loadAsContentOf
import com.zalnelia.bluestack.testing.FullScreenEvents
import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.banner.BannerAdSize
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.initialization.MediationAdapterStatus.AdapterState
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.listener.NativeListener
import com.zalnelia.bluestack.testing.findView
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.rewarded.RewardedAd
import com.zalnelia.bluestack.views.NativeContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StandInServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class GoogleAdaptersTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * Nullable because it is only filled in setUp. Tests unwrap it with !!.
     */
    private var status: SDKInitializationStatus? = null

    @Before
    fun setUp() {
        resetSdkProcessState()
        // In the fallback placement, adMob has priority 1 and an empty unitId, so it is tried
        // first and fails, and dfp at priority 2 serves instead. The dfpnative unit id carries the
        // native assets as URL-encoded query parameters.
        server = startStandInBackend(data.root,
            "config/4343.json" to """{"appid": 4343, "name": "google", "init": [{"adapter": "adMob", "params": {}}], "placements": [
               {"id": "/4343/admob", "adservers": [{"name": "adMob", "priority": 1, "adapter": "adMob", "params": {"unitId": "unit-1"}}]},
               {"id": "/4343/dfp", "adservers": [{"name": "dfp", "priority": 1, "adapter": "dfp", "params": {"unitId": "/1/native"}}]},
               {"id": "/4343/dfpnative", "adservers": [{"name": "dfp", "priority": 1, "adapter": "dfp", "params": {"unitId":
                 "/1/native?body=Fresh&call_to_action=Order&advertiser=Bakery&price=2.50&star_rating=4.5&icon=https%3A%2F%2Fa.test%2Fi.png&image=https%3A%2F%2Fa.test%2Fc.png"}}]},
               {"id": "/4343/fallback", "adservers": [
                 {"name": "adMob", "priority": 1, "adapter": "adMob", "params": {"unitId": ""}},
                 {"name": "dfp", "priority": 2, "adapter": "dfp", "params": {"unitId": "/1/banner"}}]}]}"""
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The returned status holds each adapter's state after init.
        // adMobBannerLoadsAndInitStatusShows reads it.
        status = initializeSdk(activity, "4343")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * adSize defaults to BANNER and is set before loadAsContentOf, so the load uses it.
     */
    private fun loadBanner(placement: String, adSize: BannerAdSize = BannerAdSize.BANNER) =
        BannerView(activity).apply { placementId = placement; this.adSize = adSize }.loadAsContentOf(activity)

    @Test
    fun adMobBannerLoadsAndInitStatusShows() {
        // The key is the adapter name used in the config's init block.
        assertEquals(AdapterState.READY, status!!.mediationAdapterStatusMap["adMob"]?.state)
        // A BANNER load reports 50.
        assertEquals(50, loadBanner("/4343/admob"))
    }

    @Test
    fun failingGoogleLoadMovesTheWaterfallToTheNextAdServer() {
        // adMob fails (empty unit id), dfp is next in the waterfall and loads
        assertEquals(50, loadBanner("/4343/fallback"))
    }

    @Test
    fun dfpBannerInALargeFrameAsksForItsWidth() {
        // A LARGE_BANNER load reports 100. The AdManagerAdView inside is then looked up to check
        // its width.
        assertEquals(100, loadBanner("/4343/dfp", BannerAdSize.LARGE_BANNER))
        val adView = findView<AdManagerAdView>(activity.window.decorView)!!
        // Layout can lag the load result, so the test waits for a measured width before comparing.
        waitUntil { adView.width > 0 }
        // The expected width is 320 dp in pixels, rounded. For example, at density 2.0 it is 640.
        assertEquals((320 * activity.resources.displayMetrics.density).roundToInt(), adView.width)
    }

    @Test
    fun dfpNativeGivesItsServedAssetsAndATapOnTheRegisteredViewIsAClick() {
        // The listener lambdas capture these locals, and the test thread polls them with
        // waitUntil.
        var native: NativeObject? = null
        var clicks = 0
        val factory = AdsFactory(activity)
        factory.setPlacementId("/4343/dfpnative")
        factory.setNativeListener(object : NativeListener {
            override fun nativeObjectDidLoad(nativeObject: NativeObject) { native = nativeObject }
            // Rethrows the failure inside the callback instead of recording it.
            override fun nativeObjectDidFail(e: Exception) { throw e }
        })
        factory.setClickListener { clicks++ }
        factory.loadNative()
        waitUntil { native != null }
        // The title is the unit id without its query. The other fields come from the query
        // parameters, with the icon and image URLs decoded and star_rating read as the number 4.5,
        // not a string.
        assertEquals(listOf("/1/native", "Fresh", "Order", "Bakery", "2.50", 4.5, "https://a.test/i.png", "https://a.test/c.png"),
            native!!.run { listOf(title, body, callToAction, socialContext, priceText, starRating, adIconUrl, adCoverImageUrl) })

        val media = FrameLayout(activity)
        val button = Button(activity)
        // The media view and the button both sit inside the container that
        // registerViewForInteraction receives.
        val container = NativeContainer(activity).apply { addView(media); addView(button) }
        activity.setContentView(container)
        // The icon ImageView is never attached to the view tree. Only the button's tap is checked.
        native!!.registerViewForInteraction(container, media, ImageView(activity), button)
        button.performClick()
        waitUntil { clicks > 0 }
        // Exactly one click must be reported for a single tap.
        assertEquals(1, clicks)
    }

    @Test
    fun interstitialAndRewardedLoadAndShowWithTheirCallbacks() {
        // Both ads write to one list, so the waits count across both: 3 after the interstitial
        // closes, 4 once the rewarded ad loads, and 7 after it is shown.
        val events = CopyOnWriteArrayList<String>()
        val interstitial = InterstitialAd(activity, "/4343/admob")
        interstitial.setInterstitialAdListener(FullScreenEvents(events))
        interstitial.load()
        waitUntil { events.isNotEmpty() }
        interstitial.show()
        waitUntil { events.size == 3 }

        // The rewarded ad uses the dfp placement, so its reward is named after that placement's
        // unit id, /1/native.
        val rewarded = RewardedAd(activity, "/4343/dfp")
        rewarded.setRewardedAdListener(FullScreenEvents(events))
        rewarded.load()
        waitUntil { events.size == 4 }
        rewarded.show()
        waitUntil { events.size == 7 }

        // The stand-in grants one unit of a reward named after the ad unit.
        assertEquals(listOf("loaded", "displayed", "dismissed", "loaded", "displayed", "reward:${Reward(1.0, "/1/native")}", "dismissed"), events)
    }
}
