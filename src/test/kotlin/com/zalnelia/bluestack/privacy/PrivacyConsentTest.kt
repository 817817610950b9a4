/*
 * Checks which personal data the banner ad request carries under different privacy states: IAB TCF
 * values in the default SharedPreferences, the opt-out and age-restricted flags of
 * PrivacySettings, and the consentFlag passed in RequestOptions. Each test stores a state, calls
 * bannerRequest, and reads parameters from the newest request to the server's root path; the ad
 * response is an error, which these tests ignore. initialize acts as a new app process, so stored
 * choices can be checked across initializations. tearDown clears both PrivacySettings flags so
 * they do not carry into the next test.
 */
package com.zalnelia.bluestack.privacy

import com.zalnelia.bluestack.testing.await
import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import com.iabtcf.encoder.TCStringEncoder
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.PrivacySettings
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.util.Gender
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StandInServer
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    /**
     * One application context is used for the SDK, the privacy settings and the SharedPreferences
     * writes.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStandInBackend(data.root,
            "config/5151.json" to """{"appid": 5151, "placements": [{"id": "/5151/banner", "adservers": [{"name": "mngperf",
               "priority": 1, "adapter": "mngperf", "params": {"s": "privacy", "timeout": "5"}}]}]}""",
            "ads/privacy.json" to """{"error": "no ad"}"""
        )
        // Every test starts initialized. The cross-initialization test calls initialize again
        // later.
        initialize()
    }

    @After
    fun tearDown() {
        server.stop()
        PrivacySettings.setIsUserOptOut(false, context)
        PrivacySettings.setIsAgeRestrictedUser(false, context)
    }

    /** A fresh app process: new initializer, no cached repository or privacy flags in memory. */
    private fun initialize() {
        // includingPrivacySettings also drops the privacy flags held in memory, so the next
        // initialize has to read them from storage.
        resetSdkProcessState(includingPrivacySettings = true)
        var status: SDKInitializationStatus? = null
        MobileAds.initialize(context, "5151", object : InitializationListener {
            override fun onInitialized(status0: SDKInitializationStatus) { status = status0 }
        })
        // Blocks until onInitialized has delivered a status.
        await { status != null }
    }

    /** What a CMP stores in the default SharedPreferences after the user's choice. */
    private fun storeConsent(specialFeatures: String = "11", purposes: String = "11") {
        // The encoded TC string always consents to purposes 1 and 2, vendor 755 and special
        // feature 1. Only the separate preference strings differ between calls.
        val tcString = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(300).cmpVersion(1).consentLanguage("EN").vendorListVersion(100).tcfPolicyVersion(2)
            .addPurposesConsent(1).addPurposesConsent(2).addVendorConsent(755).addSpecialFeatureOptIns(1)
            .encode()
        // commit writes synchronously, so the values are stored before the next request is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_TCString", tcString).putString("IABTCF_PurposeConsents", purposes)
            .putString("IABTCF_SpecialFeaturesOptIns", specialFeatures).commit()
    }

    /** Loads a banner with age, gender and location and returns the ad request the server got. */
    private fun bannerRequest(consentFlag: Int = 1): StandInServer.Request {
        // Every request supplies the same age, gender and location, so a missing parameter means
        // the SDK left it out.
        val options = RequestOptions(
            context, age = 30, gender = Gender.GenderFemale, consentFlag = consentFlag,
            location = Location("gps").apply { latitude = 48.85; longitude = 2.35 }
        )
        // Counting root-path requests first makes the wait end on this load's own request, not an
        // earlier one.
        val before = server.requests().count { it.path() == "/" }
        // No listener is set because only the request matters.
        BannerView(context).apply { placementId = "/5151/banner" }.load(options)
        await { server.requests().count { it.path() == "/" } > before }
        return server.requests().last { it.path() == "/" }
    }

    @Test
    fun consentingUserIsTargetedUnlessOptedOutOrAgeRestrictedAcrossInitializations() {
        storeConsent()

        val consenting = bannerRequest()
        // The advertising id only has to be present. Its value is not checked.
        assertTrue(consenting.param("o[andadvid]")!!.isNotEmpty())
        assertEquals("30", consenting.param("age"))
        assertEquals("f", consenting.param("gender"))
        assertEquals("48.85", consenting.param("lat"))
        assertEquals("2.35", consenting.param("long"))
        assertEquals("0", consenting.param("optout"))

        PrivacySettings.setIsUserOptOut(true, context)
        assertPersonalDataLeftOut(bannerRequest())
        // The opt-out flag is still sent, now as 1.
        assertEquals("1", server.requests().last { it.path() == "/" }.param("optout"))

        // Stored: a new run of the app still honours both choices.
        PrivacySettings.setIsAgeRestrictedUser(true, context)
        // Both flags were set before this new initialization, so they must come back from storage.
        initialize()
        val restricted = bannerRequest()
        assertPersonalDataLeftOut(restricted)
        assertEquals("1", restricted.param("optout"))
        // coppa is 1 because the age-restricted flag is set.
        assertEquals("1", restricted.param("coppa"))
    }

    private fun assertPersonalDataLeftOut(request: StandInServer.Request) {
        // Passing the parameter name as the message shows which one was unexpectedly sent.
        for (name in listOf("o[andadvid]", "age", "gender", "lat", "long")) assertNull(name, request.param(name))
    }

    @Test
    fun withoutTcStringAgeGenderAndAdvertisingIdAreLeftOut() {
        // GDPR applies, but no TC string or consent strings are stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IABTCF_gdprApplies", 1).commit()

        val request = bannerRequest()

        for (name in listOf("o[andadvid]", "age", "gender")) assertNull(name, request.param(name))
        // The location stays in when the default consentFlag 1 is used.
        assertEquals("48.85", request.param("lat"))
    }

    @Test
    fun withoutConsentToPurposeOneTheAdvertisingIdIsLeftOut() {
        storeConsent(purposes = "01")

        assertNull(bannerRequest().param("o[andadvid]"))
    }

    @Test
    fun consentFlagTwoKeepsTheLocationOnlyWithTheSpecialFeatureOptIn() {
        // Each storeConsent call overwrites the previous values, so the three loads below see
        // three different states.
        storeConsent(specialFeatures = "11")
        assertEquals("48.85", bannerRequest(consentFlag = 2).param("lat"))

        storeConsent(specialFeatures = "01")
        // Without special feature 1, the latitude is still sent but as 0.0, not dropped.
        assertEquals("0.0", bannerRequest(consentFlag = 2).param("lat"))
        // Flag 3 also needs the publisher restrictions, which this CMP did not store.
        storeConsent(specialFeatures = "11")
        assertEquals("0.0", bannerRequest(consentFlag = 3).param("lat"))
    }
}
