package com.zalnelia.bluestack.renderer.vast

import com.zalnelia.bluestack.testing.startTheScreenTheSdkStarted
import com.zalnelia.bluestack.testing.findView
import android.app.Activity
import android.os.Looper
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet
import com.zalnelia.bluestack.renderer.vast.views.VastAdView
import com.zalnelia.bluestack.renderer.video.views.BlurVideoView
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
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** A VAST interstitial of the own ad server: the video view shows and the VAST trackers reach the server. */
@RunWith(RobolectricTestRunner::class)
class VastInterstitialTest {
    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    private val events = CopyOnWriteArrayList<String>()
    private val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    @Before
    fun setUp() {
        resetSdkProcessState()
        // The stand-in VAST, its video at a local port that never answers: Robolectric decodes no video, so the
        // test tells the player's listeners it is ready (below) and no load error comes first.
        val vast = File("stubs/server/data/content/vast_inline.xml").readText()
        server = startStandInBackend(data.root,
            "config/4344.json" to """{"appid": 4344, "placements": [{"id": "/4344/vast", "adservers": [{"name": "mngperf", "priority": 1,
               "adapter": "mngperf", "params": {"s": "vast", "timeout": "5"}}]}]}""",
            "ads/vast.json" to
            """{"adid": 79, "type": "interstitial", "format": "vast", "contentUrl": "{{BASE}}content/vast_inline.xml"}""",
            "content/vast_inline.xml" to vast.replace("{{BASE}}content/video.mp4", "http://127.0.0.1:${silent.localPort}/video.mp4")
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MobileAds.initialize(activity, "4344", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) {}
        })
        await { MobileAds.isInitialized() }
    }

    @After
    fun tearDown() {
        server.stop()
        silent.close()
    }

    private fun await(check: () -> Boolean) {
        waitUntil(condition = check)
        assertTrue(check())
    }

    @Test
    fun vastInterstitialShowsTheVideoAndTracksImpressionAndStart() {
        val interstitial = InterstitialAd(activity, "/4344/vast")
        interstitial.setInterstitialAdListener(object : InterstitialAdListener {
            override fun onAdLoaded() { events += "load" }
            override fun onAdFailedToLoad(exception: Exception) { events += "fail ${exception.message}" }
            override fun onAdDisplayed() { events += "shown" }
            override fun onAdFailedToDisplay(exception: Exception) { events += "fail ${exception.message}" }
            override fun onAdClicked() { events += "click" }
            override fun onAdDismissed() { events += "dismissed" }
        })
        interstitial.load()
        await { "load" in events }
        interstitial.show()
        shadowOf(Looper.getMainLooper()).idle()
        val adActivity = startTheScreenTheSdkStarted()
        assertNotNull(findView<VastAdView>(adActivity.window.decorView))
        val video = findView<BlurVideoView>(adActivity.window.decorView)!!
        // What ExoPlayer reports once the media is buffered, sent to the listeners the video view gave it.
        val player = video.exoPlayer!!
        val listeners = player.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(player)
        @Suppress("UNCHECKED_CAST")
        (listeners as ListenerSet<Player.Listener>).sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED) {
            it.onPlaybackStateChanged(Player.STATE_READY)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { "shown" in events }
        assertNotNull(server.awaitRequest("/track/inline-impression", 5000))
        assertNotNull(server.awaitRequest("/track/start", 5000))
    }
}
