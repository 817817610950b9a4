/*
 * Tests native ads from the own ad server (mngperf) for app 4309: one native ad with its assets,
 * impression and click, a collection of two, a no-fill failure, and how NativeContainer removes an
 * ad choice view on reset. setUp resets process state, starts the backend with withStandInData,
 * and initializes MobileAds with the application context, waiting until isInitialized is true. One
 * listener object implements both native listener interfaces and appends to the shared loaded and
 * failures lists, which every loading test waits on.
 */
package com.zalnelia.bluestack.nativead

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.listener.NativeCollectionListener
import com.zalnelia.bluestack.listener.NativeListener
import com.zalnelia.bluestack.testing.resetSdkProcessState
import com.zalnelia.bluestack.testing.startStandInBackend
import com.zalnelia.bluestack.testing.waitUntil
import com.zalnelia.bluestack.views.NativeContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    @get:Rule
    val data = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var context: Context
    /**
     * SDK callbacks append to these lists while the test polls them, so both are thread-safe
     * lists.
     */
    private val loaded = CopyOnWriteArrayList<NativeObject>()
    private val failures = CopyOnWriteArrayList<Exception>()
    private val listener = object : NativeListener, NativeCollectionListener {
        override fun nativeObjectDidLoad(nativeObject: NativeObject) { loaded.add(nativeObject) }
        override fun nativeObjectDidFail(e: Exception) { failures.add(e) }
        // A collection adds each of its objects here, so a collection of two shows up as two
        // entries.
        override fun nativeAdCollectionDidLoad(nativeObjects: ArrayList<NativeObject>) { loaded.addAll(nativeObjects) }
        override fun nativeAdCollectionDidFail(e: Exception) { failures.add(e) }
    }

    @Before
    fun setUp() {
        // Loading only needs the application context. An activity is built only where views must
        // be shown and clicked.
        context = RuntimeEnvironment.getApplication()
        resetSdkProcessState()
        server = startStandInBackend(data.root, "config/4309.json" to
            """{"appid": 4309, "placements": [
               {"id": "/4309/native", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "native", "timeout": "5"}}]},
               {"id": "/4309/nofill", "adservers": [{"name": "mngperf", "priority": 1, "adapter": "mngperf", "params": {"s": "nofill", "timeout": "5"}}]}]}""",
            withStandInData = true
        )
        // The listener ignores the status. Readiness is checked by polling isInitialized on the
        // next line.
        MobileAds.initialize(context, "4309", object : com.zalnelia.bluestack.initialization.InitializationListener {
            override fun onInitialized(status: com.zalnelia.bluestack.initialization.SDKInitializationStatus) {}
        })
        waitUntil { MobileAds.isInitialized() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Each call builds a new factory with the same listener set for both single and collection
     * loads.
     */
    private fun factory(placement: String) = AdsFactory(context).apply {
        setPlacementId(placement)
        setNativeListener(listener)
        setNativeCollectionListener(listener)
    }

    @Test
    fun loadNativeGivesTheServedAdWithImpressionAndClick() {
        factory("/4309/native").loadNative()
        // The wait also ends on a failure, so a failure shows up at once in the next assertion
        // instead of as a timeout.
        waitUntil { loaded.isNotEmpty() || failures.isNotEmpty() }
        assertEquals(listOf<Exception>(), failures)
        val ad = loaded.single()
        assertEquals("Stand-in native ad", ad.title)
        assertEquals("A native ad served by the stand-in ad server.", ad.body)
        assertEquals("Install", ad.callToAction)
        // The icon URL is built on the server's base URL, so it changes with the port of each run.
        assertEquals(server.baseUrl() + "content/icon.png", ad.adIconUrl)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = NativeContainer(activity)
        val title = TextView(activity).apply { text = ad.title }
        // The title is added with a size of 320 by 250.
        container.addView(title, 320, 250)
        val icon = ImageView(activity)
        // No media view is passed, and the title doubles as the clickable view.
        ad.registerViewForInteraction(container, null, icon, title)
        activity.setContentView(container)
        // Robolectric draws no frames: each loop turn stands for one, as the viewability tracker counts on draws.
        waitUntil { title.viewTreeObserver.dispatchOnDraw(); server.requests().any { it.path() == "/imp/native" } }
        // After the first impression, 50 more draws about 20 ms apart give a repeated impression
        // time to arrive, so the count below shows only one was sent.
        repeat(50) { title.viewTreeObserver.dispatchOnDraw(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, server.requests().count { it.path() == "/imp/native" })

        title.performClick()
        // The click must start an activity whose extra_url is the server's click URL for the
        // native ad.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(server.baseUrl() + "click/native", opened.getStringExtra("extra_url"))
    }

    @Test
    fun resettingTheContainerRemovesTheAdChoiceAlsoFromASubstituteParent() {
        val container = NativeContainer(context).apply { addView(TextView(context)) }
        val adChoice = ImageView(context)
        container.addAdChoice(adChoice, 1)
        container.addSubParent(FrameLayout(context))
        container.resetContainer()
        // After the reset, the ad choice still has a parent; a null parent would make the cast
        // throw. That parent must itself be detached.
        assertNull((adChoice.parent as View).parent)
    }

    @Test
    fun collectionGivesEachObjectAndNoFillFails() {
        // Asks for two objects. The wait also ends on a failure so the size check can report it.
        factory("/4309/native").loadNativeCollection(2)
        waitUntil { loaded.size >= 2 || failures.isNotEmpty() }
        assertEquals(2, loaded.size)

        // nofill is a second placement on the same server. The test only checks that a failure
        // arrives.
        factory("/4309/nofill").loadNative()
        waitUntil { failures.isNotEmpty() }
        // single() also fails if more than one failure was recorded, including one left by the
        // collection load.
        assertNotNull(failures.single())
    }
}
