/*
 * Runs Robolectric tests of the smartAdServer and smartAdserverRtbHBinApp adapters against a local
 * backend serving app 4545's config: a plain banner waterfall, an interstitial's load, show and
 * close, and two header-bid placements. Each test starts with setUp, which resets process state,
 * writes the config and a no-fill ad response into the temporary folder, serves them, then builds
 * an activity and initializes the SDK with it. tearDown stops the server. Banner tests go through
 * loadBanner, and results are read either from what loadAsContentOf returns or from the requests
 * the server recorded.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.loadAsContentOf
import com.zalnelia.bluestack.testing.FullScreenEvents
import android.app.Activity
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.interstitial.InterstitialAd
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
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class EquativAdaptersTest {

    /**
     * JUnit gives each test a new temporary folder, so each test's backend files start empty.
     */
    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Runs before the backend and SDK start, so state left in the process by an earlier test
        // does not reach this test's initialization.
        resetSdkProcessState()
        // All placements share these three ids, so the bid derived from them is the same on both
        // header-bid placements.
        val ids = """"siteId": "100", "pageId": "200", "formatId": "42""""
        // The two hb placements differ only in the bidder's timeoutms. Their own ad server entry
        // uses s eq_banner, which is answered by ads/eq_banner.json, copied from the repository's
        // no-fill file.
        server = startStandInBackend(data.root,
            "config/4545.json" to """{"appid": 4545, "name": "equativ", "placements": [
               {"id": "/4545/banner", "adservers": [{"name": "smart", "priority": 1, "adapter": "smartAdServer", "params": {$ids}}]},
               {"id": "/4545/interstitial", "adservers": [{"name": "smart", "priority": 1, "adapter": "smartAdServer", "params": {$ids}}]},
               {"id": "/4545/hb", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf",
                 "params": {"s": "eq_banner", "timeout": "5"}, "hb": [
                   {"name": "smart", "adapter": "smartAdserverRtbHBinApp", "params": {$ids, "timeoutms": "2000"}}]}]},
               {"id": "/4545/hb-default-timeout", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf",
                 "params": {"s": "eq_banner", "timeout": "5"}, "hb": [
                   {"name": "smart", "adapter": "smartAdserverRtbHBinApp", "params": {$ids}}]}]}]}""",
            "ads/eq_banner.json" to File("stubs/server/data/ads/nofill.json").readText()
        )
        // setup() takes the activity through create, start and resume, so it can host the ad
        // views.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeSdk(activity, "4545")
    }

    /**
     * Each setUp starts a new server, so each test stops its own.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Sets the placement before loading. The tests treat the result of loadAsContentOf as the
     * loaded height when it is a positive Int.
     */
    private fun loadBanner(placement: String) = BannerView(activity).apply { placementId = placement }.loadAsContentOf(activity)

    @Test
    fun equativBannerLoadsThroughTheWaterfall() {
        // Only checks that some positive height came back. The exact size is not checked.
        val height = loadBanner("/4545/banner")
        assertTrue("$height", height is Int && height > 0)
    }

    @Test
    fun equativInterstitialLoadsShowsAndCloses() {
        // The listener appends to this list while waitUntil polls it, so it uses a thread-safe
        // list.
        val events = CopyOnWriteArrayList<String>()
        val ad = InterstitialAd(activity, "/4545/interstitial")
        ad.setInterstitialAdListener(FullScreenEvents(events))
        ad.load()
        // Each wait ends once one more event has arrived, so show is called only after loaded is
        // recorded.
        waitUntil { events.isNotEmpty() }
        ad.show()
        waitUntil { events.size > 1 }
        // Dismissing the interstitial's dialog triggers the dismissed callback. If no dialog
        // exists, the safe call does nothing and the next wait sees no new event.
        ShadowDialog.getLatestDialog()?.dismiss()
        waitUntil { events.size > 2 }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun equativBidReachesLoadSmartAndItsPriceGoesIntoTheKeywords() {
        // The own ad server has no fill here; what counts is the request it got. Without
        // "timeoutms" the bidder waits its default time for the bid.
        for (placement in listOf("/4545/hb", "/4545/hb-default-timeout")) {
            // The outcome is ignored because the own ad server has no fill. Only the last request
            // to the root path is checked.
            loadBanner(placement)
            // The stand-in bids (siteId + pageId + formatId) % 1000 hundredths: 3.42 EUR.
            val tgt = server.requests().last { it.path() == "/" }.param("tgt")
            // The keywords must start with the price and then the currency, each ended by a
            // semicolon.
            assertTrue(tgt, tgt.startsWith("sas_p=3.42;sas_c=EUR;"))
        }
    }
}
