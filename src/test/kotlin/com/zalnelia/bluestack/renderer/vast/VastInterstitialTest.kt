/*
 * Runs a VAST interstitial end to end under Robolectric. setUp clears SDK process state and serves
 * app 4344, whose placement "/4344/vast" uses the mngperf adapter and points at an inline VAST
 * document. It then initializes the SDK on a freshly built activity. The test loads and shows the
 * ad, and listener callbacks land in a shared event list. It advances the clock until the complete
 * tracker reaches the server, then checks the impression, start and complete requests. Last it
 * closes and destroys the ad and requires that no playback thread it started is left running.
 */
package com.zalnelia.bluestack.renderer.vast

import com.zalnelia.bluestack.testing.await
import com.zalnelia.bluestack.testing.initializeSdk
import com.zalnelia.bluestack.testing.FullScreenEvents
import com.zalnelia.bluestack.testing.startTheScreenTheSdkStarted
import com.zalnelia.bluestack.testing.findView
import android.app.Activity
import android.os.Looper
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.renderer.vast.views.VastAdView
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertNotNull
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
import java.util.concurrent.CopyOnWriteArrayList

/** A VAST interstitial of the own ad server: the video plays to its end and the VAST trackers reach the server. */
@RunWith(RobolectricTestRunner::class)
class VastInterstitialTest {
    /**
     * TemporaryFolder gives each test a fresh root for the served files and deletes it afterwards.
     */
    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * A copy-on-write list lets callbacks append from other threads while the test thread reads
     * it.
     */
    private val events = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // This runs before the backend starts and the SDK initializes, so each test starts from
        // the state resetSdkProcessState restores, not from what an earlier test left.
        resetSdkProcessState()
        // The stand-in VAST and its small clip, which the player runs through without a decoder.
        server = startStandInBackend(data.root,
            "config/4344.json" to """{"appid": 4344, "placements": [{"id": "/4344/vast", "adservers": [{"name": "mngperf", "priority": 1,
               "adapter": "mngperf", "params": {"s": "vast", "timeout": "5"}}]}]}""",
            "ads/vast.json" to
            """{"adid": 79, "type": "interstitial", "format": "vast", "contentUrl": "{{BASE}}content/vast_inline.xml"}""",
            withStandInData = true
        )
        // setup() takes the activity through create, start and resume, so it can host
        // initialization and the ad's show.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        initializeSdk(activity, "4344")
        // This fails here, rather than later, if initializeSdk returns before the SDK reports
        // itself initialized.
        assertTrue(MobileAds.isInitialized())
    }

    @After
    fun tearDown() {
        // Each test starts its own server, so this one is stopped after every test.
        server.stop()
    }

    @Test
    fun vastInterstitialPlaysTheVideoAndTracksImpressionStartAndComplete() {
        // This is a lambda rather than a value, so each call takes a fresh snapshot of the live
        // threads named "ExoPlayer:Playback".
        val playbackThreads = { Thread.getAllStackTraces().keys.filter { it.name == "ExoPlayer:Playback" } }
        // Playback threads already running, such as ones left by other tests, are subtracted from
        // the final check.
        val earlierThreads = playbackThreads()
        val interstitial = InterstitialAd(activity, "/4344/vast")
        interstitial.setInterstitialAdListener(FullScreenEvents(events))
        interstitial.load()
        // show is called only after the listener has reported "loaded".
        await { "loaded" in events }
        interstitial.show()
        // This runs the main-looper work queued by show before the test looks for the screen the
        // SDK started.
        shadowOf(Looper.getMainLooper()).idle()
        val adActivity = startTheScreenTheSdkStarted()
        // The started screen must hold a VastAdView somewhere under its decor view.
        assertNotNull(findView<VastAdView>(adActivity.window.decorView))
        // The clip plays to its end as the clock runs.
        waitUntil(advanceClock = true) { server.requests().any { it.path() == "/track/complete" } }
        // "displayed" is only checked after playback, when it must already have been delivered.
        assertTrue("displayed" in events)
        // A zero wait: each tracker request must already be among those the server recorded,
        // because the wait above ended only once the complete tracker arrived.
        assertNotNull(server.awaitRequest("/track/inline-impression", 0))
        assertNotNull(server.awaitRequest("/track/start", 0))
        assertNotNull(server.awaitRequest("/track/complete", 0))

        // Once closed and destroyed, the ad has released its player and its preload manager, and their playback thread ends.
        waitUntil(advanceClock = true) { adActivity.onBackPressed(); "dismissed" in events }
        interstitial.destroy()
        // Only playback threads that are new since the test began must end, and await polls until
        // that difference is empty.
        await { (playbackThreads() - earlierThreads).isEmpty() }
    }
}
