package com.zalnelia.bluestack.gyrodebug

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.ShakeDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DebugScreenTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // The detector keeps the first context it is given: each test's app gets a new one.
        ShakeDetector::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val front = ActivityManager.RunningAppProcessInfo().apply {
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            pkgList = arrayOf(app.packageName)
        }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(front))
    }

    /** Two strong readings 2.1 s apart, as a shake held for two seconds gives. */
    private fun shake(detector: ShakeDetector) {
        val event = SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(40f, 0f, 0f))
            .build()
        detector.onSensorChanged(event)
        Thread.sleep(2100)
        detector.onSensorChanged(event)
    }

    @Test
    fun shakeOpensTheDebugScreenOnlyInDebugMode() {
        val detector = ShakeDetector.getInstance(app)
        // What AdsFactory records after a load in debug mode.
        detector.addEvent("/test-app/banner", null, "request details", null)

        MobileAds.setDebugModeEnabled(false)
        shake(detector)
        assertNull(shadowOf(app).nextStartedActivity)

        MobileAds.setDebugModeEnabled(true)
        shake(detector)
        assertEquals(DebugActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(PlacementQueue.placementQueue.single().toString().contains("/test-app/banner"))
    }

    @Test
    fun resetCacheEmptiesTheStore() {
        AdSharedPreferences(app).setAppId("test-app")
        AdSharedPreferences(app).setTrackingEvents("[{}]")
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()

        findButton(activity.window.decorView, "Reset Cache").performClick()

        assertTrue(app.getSharedPreferences(AdSharedPreferences.FILE_NAME_FLAG, Context.MODE_PRIVATE).all.isEmpty())
    }

    private fun findButton(view: View, text: String): Button {
        if (view is Button && view.text == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                runCatching { return findButton(view.getChildAt(i), text) }
            }
        }
        throw NoSuchElementException(text)
    }
}
