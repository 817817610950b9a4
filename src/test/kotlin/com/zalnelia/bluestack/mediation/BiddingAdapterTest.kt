package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.loadAsContentOf
import com.zalnelia.bluestack.testing.findView
import android.app.Activity
import android.preference.PreferenceManager
import com.facebook.ads.AdView
import com.iabtcf.encoder.TCStringEncoder
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Instant
import stubserver.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class BiddingAdapterTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        resetSdkProcessState()
        server = startStandInBackend(data.root,
            "config/4444.json" to """{"appid": 4444, "name": "hb", "placements": [
               {"id": "/4444/banner", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf",
                 "params": {"s": "hb_banner", "timeout": "5"}, "hb": [
                   {"name": "AmazonAPS", "adapter": "AmazonAPS", "params": {"appKey": "app-key", "SlotUUID": "slot-1", "SlotSize": "320x50", "timeoutms": "2000"}},
                   {"name": "FBInAppBidding", "adapter": "FBInAppBidding", "params": {"placement_id": "fb-placement", "property_id": "fb-property", "timeoutms": "2000"}}]}]},
               {"id": "/4444/fbwins", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "hb_fbwins", "timeout": "5"}, "hb": [
                   {"name": "FBInAppBidding", "adapter": "FBInAppBidding", "params": {"placement_id": "fb-placement", "property_id": "fb-property"}}]}]},
               {"id": "/4444/silent", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "hb_banner", "timeout": "5"}, "hb": [
                   {"name": "AmazonAPS", "adapter": "AmazonAPS", "params": {"appKey": "app-key", "SlotUUID": "no-answer", "SlotSize": "320x50", "timeoutms": "500"}}]}]}]}""",
            "ads/hb_banner.json" to File("stubs/server/data/ads/banner.json").readText(),
            "ads/hb_fbwins.json" to
            """{"adid": 1002, "type": "banner", "format": "html", "content": "<p>own</p>", "impurl": ["{{BASE}}imp/fb"],
               "bid_w": {"adapter": "FBInAppBidding", "data": {"bid_payload": "fb-winning-bid"}}}"""
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeSdk(activity, "4444")
    }

    @After
    fun tearDown() = server.stop()

    private lateinit var banner: BannerView

    /**
     * The banner is kept in a field so that a test can search its view tree after loading.
     */
    private fun loadBanner(placement: String): Any? {
        banner = BannerView(activity).apply { placementId = placement }
        // The main looper's clock follows real time, so the bidders' timeouts fire.
        return banner.loadAsContentOf(activity, advanceClock = true)
    }

    /**
     * Writes a TCF v2 consent string that grants purpose 1, and stores it under the standard
     * IABTCF keys with gdprApplies set to 1.
     */
    private fun consentToAmazon() {
        // What a CMP stores when the user consents to Amazon (vendor 793); without it Amazon fails at once.
        val tcString = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(300).cmpVersion(1).consentLanguage("EN").vendorListVersion(100).tcfPolicyVersion(2)
            .addPurposesConsent(1).addVendorConsent(793).encode()
        // commit() writes synchronously, so the consent is stored before the load reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", tcString).commit()
    }

    /**
     * single() fails the test unless exactly one ad request, to path "/", was made. The method
     * returns that request's tgt value.
     */
    private fun keywords() = server.requests().single { it.path() == "/" }.param("tgt")

    @Test
    fun bothBiddersAreAskedTheirKeywordsGoToTheOwnAdServerAndItsAdShows() {
        consentToAmazon()

        // The stand-in's response has no bid_w: the own ad is shown.
        assertEquals(50, loadBanner("/4444/banner"))
        val tgt = keywords()
        // Each bidder adds its own key-value segments to the tgt string, separated by ";".
        assertTrue(tgt, tgt.contains("slot_uuid=slot-1;slot_size=320x50;"))
        assertTrue(tgt, tgt.contains(";fb_pid=fb-placement;fb_prop=fb-property"))
    }

    @Test
    fun aBidderThatFailsDoesNotStopTheLoad() {
        // No consent for Amazon (vendor 793): it answers with a failure, Audience Network bids.
        assertEquals(50, loadBanner("/4444/banner"))
        val tgt = keywords()
        // Without consent the Amazon keys are missing, but the Audience Network keys still arrive.
        assertFalse(tgt, tgt.contains("slot_uuid"))
        assertTrue(tgt, tgt.contains(";fb_pid=fb-placement"))
    }

    @Test
    fun aBidderTimingOutDoesNotStopTheLoad() {
        consentToAmazon()
        // The stand-in never answers slot "no-answer": Amazon times out after 500 ms, the own ad shows.
        assertEquals(50, loadBanner("/4444/silent"))
        // After the timeout, the keywords carry no Amazon keys.
        assertFalse(keywords().contains("slot_uuid"))
    }

    @Test
    fun aResponseWithBidWForAudienceNetworkShowsItsAd() {
        assertEquals(50, loadBanner("/4444/fbwins"))
        // The Audience Network AdView sits under the banner, so its ad is the one shown. The
        // impression URL from the response was also requested.
        assertTrue(findView<AdView>(banner) != null)
        assertTrue(server.requests().any { it.path() == "/imp/fb" })
    }
}
