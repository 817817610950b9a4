package com.zalnelia.bluestack.testing

import android.content.Context
import android.os.Looper
import android.view.View
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.Initializer
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAd
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer
import java.io.File
import java.time.Duration

/**
 * A fresh app process for the SDK: a new initializer, no cached repository or preferences in memory
 * (nor privacy settings, when asked) and no full-screen ad response left from an earlier show.
 */
fun resetSdkProcessState(includingPrivacySettings: Boolean = false) {
    MobileAds.setInitializer(Initializer())
    val names = listOf("cachedDispatcherConfigRepository", "cachedAdSharedPreferences") +
        listOfNotNull("cachedPrivacySettings".takeIf { includingPrivacySettings })
    for (name in names) {
        DependencyProvider::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    InterstitialAd.sharedAdResponse = null
}

/**
 * Writes the files (path relative to the data dir to text) over a copy of the stand-in's own data when asked,
 * and starts the stand-in server on that dir as the SDK's backend.
 */
fun startStandInBackend(dataDir: File, vararg files: Pair<String, String>, withStandInData: Boolean = false): StandInServer {
    if (withStandInData) File("stubs/server/data").copyRecursively(dataDir)
    for ((path, text) in files) {
        File(dataDir, path).apply { parentFile.mkdirs() }.writeText(text)
    }
    return StandInServer(dataDir.toPath()).useAsBackend()
}

/**
 * Runs the main looper's posted work every 20 ms until the condition holds or 10 s have passed. With
 * advanceClock the looper's clock moves on with real time, so posted timeouts fire; with drawOn a frame of
 * that view is drawn each turn, as on a device screen.
 */
fun waitUntil(advanceClock: Boolean = false, drawOn: View? = null, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        drawOn?.viewTreeObserver?.dispatchOnDraw()
        if (advanceClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        else shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Waits as [waitUntil] does, then fails the test if the condition still does not hold. */
fun await(condition: () -> Boolean) {
    waitUntil(condition = condition)
    assertTrue(condition())
}

/** Initializes the SDK for the app id as an app does, and gives the status it reported once it has. */
fun initializeSdk(context: Context, appId: String): SDKInitializationStatus? {
    var status: SDKInitializationStatus? = null
    MobileAds.initialize(context, appId, object : InitializationListener {
        override fun onInitialized(reported: SDKInitializationStatus) { status = reported }
    })
    waitUntil { status != null }
    return status
}
