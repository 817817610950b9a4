/*
 * Tests MobileAds.initialize against a server holding the config of app 4242. A first call fetches
 * the config and reports adapter states, and a repeat call replays the status without another
 * fetch. An empty app id fails without any request. A server that is down fails the call unless a
 * cached config exists, in which case even an expired cache is used. Stored privacy flags are read
 * again on every call. The listener records each status with its thread, and awaitStatus checks
 * both the exact count and that every callback came on the main thread.
 */
package com.zalnelia.bluestack

import android.content.Context
import android.os.Looper
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.MediationAdapterStatus.AdapterState
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.util.AdSharedPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StandInServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MobileAdsInitializationTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var context: Context
    /**
     * Filled by the listener in call order; last() is the newest status.
     */
    private val statuses = CopyOnWriteArrayList<SDKInitializationStatus>()
    /**
     * Parallel to statuses: the thread of each callback.
     */
    private val threads = CopyOnWriteArrayList<Thread>()
    private val listener = object : InitializationListener {
        override fun onInitialized(status: SDKInitializationStatus) {
            statuses.add(status)
            threads.add(Thread.currentThread())
        }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Each test is a fresh app: a new initializer and a repository on this test's cache dir.
        resetSdkProcessState()
        // The config has one placement and an init entry for an adapter named otherNetwork.
        server = startStandInBackend(data.root, "config/4242.json" to
            """{"appid": 4242, "name": "test", "placements": [{"id": "/4242/banner"}],
               "init": [{"adapter": "otherNetwork", "params": {}}]}"""
        )
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Equality rather than "at least" makes an extra, unexpected callback fail the test.
     */
    private fun awaitStatus(count: Int = 1): SDKInitializationStatus {
        waitUntil { statuses.size >= count }
        assertEquals(count, statuses.size)
        // The app updates its views in the callback, so it comes on the main thread.
        assertEquals(listOf(Looper.getMainLooper().thread), threads.distinct())
        return statuses.last()
    }

    /**
     * Counts config fetches, whose paths end in the app id.
     */
    private fun dispatcherRequests() = server.requests().count { it.path().endsWith("/4242") }

    @Test
    fun initializeFetchesTheConfigReportsTheAdaptersAndReplaysTheStatus() {
        MobileAds.initialize(context, "4242", listener)

        val status = awaitStatus()
        assertEquals(AdapterState.READY, status.mediationAdapterStatusMap["mngPerf"]?.state)
        // An adapter of the config that the SDK doesn't know is reported, not ready.
        assertEquals(AdapterState.NOT_READY, status.mediationAdapterStatusMap["otherNetwork"]?.state)
        assertTrue(MobileAds.isInitialized())
        assertEquals("/4242/banner", DependencyProvider.dispatcherConfig.findPlacement("/4242/banner")?.id)
        // Exactly one fetch for the first initialize.
        assertEquals(1, dispatcherRequests())

        // The replay is checked without waiting, so its callback must already have run when
        // initialize returns.
        MobileAds.initialize(context, "4242", listener)

        assertEquals(2, statuses.size)
        assertEquals(AdapterState.READY, statuses.last().mediationAdapterStatusMap["mngPerf"]?.state)
        // The fetch count stays at 1: the replay makes no request.
        assertEquals(1, dispatcherRequests())
    }

    @Test
    fun emptyAppIdReportsMngPerfNotReady() {
        MobileAds.initialize(context, "", listener)

        // single() with no wait: the failure is reported before initialize returns.
        val mngPerf = statuses.single().mediationAdapterStatusMap["mngPerf"]
        assertEquals(AdapterState.NOT_READY, mngPerf?.state)
        assertEquals("AppId can't be empty.", mngPerf?.description)
        assertFalse(MobileAds.isInitialized())
        // An empty app id never reaches the server.
        assertEquals(0, server.requests().size)
    }

    @Test
    fun serverDownWithoutCachedConfigReportsTheFailure() {
        // Stopped before initialize, so the fetch fails and this test leaves no cached config.
        server.stop()

        MobileAds.initialize(context, "4242", listener)

        val mngPerf = awaitStatus().mediationAdapterStatusMap["mngPerf"]
        assertEquals(AdapterState.NOT_READY, mngPerf?.state)
        // The failure comes with a non-empty description.
        assertTrue(mngPerf!!.description.isNotEmpty())
        assertFalse(MobileAds.isInitialized())
    }

    @Test
    fun serverDownFallsBackToTheCachedConfigEvenWhenExpired() {
        // What an earlier run of this SDK version left: a config of this app that has expired.
        File(context.cacheDir, "dispatcher_config.pb").writeText(
            """{"appid": 4242, "placements": [{"id": "/4242/cached"}], "expires": "Thu, 01 Jan 2015 00:00:00 GMT"}"""
        )
        // Records the current SDK version as the stored one, as the earlier run of this version
        // would have left it.
        DependencyProvider.getSharedPreferences(context).setSDKVersion(MobileAds.getVersion())
        server.stop()

        MobileAds.initialize(context, "4242", listener)

        // The cached config is accepted although its expires value is long past.
        assertEquals(AdapterState.READY, awaitStatus().mediationAdapterStatusMap["mngPerf"]?.state)
        assertTrue(MobileAds.isInitialized())
        // The placement comes from the cached file, not from the server's config.
        assertNotNull(DependencyProvider.dispatcherConfig.findPlacement("/4242/cached"))
    }

    @Test
    fun initializeReadsBackTheStoredPrivacyFlags() {
        // Stored by PrivacySettings in an earlier run of the app.
        AdSharedPreferences.newInstance(context).setIsUserOptOut(true)
        // Both flags are stored before initialize, so any read of them comes from storage.
        AdSharedPreferences.newInstance(context).setIsAgeRestrictedUser(true)

        MobileAds.initialize(context, "4242", listener)
        awaitStatus()

        // The same settings object is checked again after the second initialize.
        val privacy = DependencyProvider.getPrivacySettings()
        assertTrue(privacy.isOptedOut())
        assertTrue(privacy.isAgeRestricted())
        // Privacy mode is on with both flags set.
        assertTrue(privacy.isPrivacyModeOn())

        // Every initialize reads them again, also when it only replays the status.
        AdSharedPreferences.newInstance(context).setIsUserOptOut(false)
        // This call only replays the status, yet it still reloads the flags.
        MobileAds.initialize(context, "4242", listener)

        assertFalse(privacy.isOptedOut())
        // Opt-out is now off, but privacy mode stays on through the age restriction alone.
        assertTrue(privacy.isPrivacyModeOn())
    }
}
