package com.zalnelia.bluestack.example

import android.os.Looper
import com.zalnelia.bluestack.testing.PageLoadingWebViewShadow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StandInServer

/**
 * Runs ExampleActivity under Robolectric against the stand-in server, in place of a device (its
 * WebView finishes loading pages as a device's would):
 * `mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebViewShadow::class])
class ExampleRun {

    @Test
    fun run() {
        val server = StandInServer().useAsBackend()
        println("stand-in server at " + server.baseUrl())
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The device would start the interstitial's screen: here the run does.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                println("starting " + intent.component?.shortClassName)
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent.component!!.className) as Class<android.app.Activity>
                Robolectric.buildActivity(screen, intent).setup()
            }
            Thread.sleep(50)
        }
        server.stop()
    }
}
