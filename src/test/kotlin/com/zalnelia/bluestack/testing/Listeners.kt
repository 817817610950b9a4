package com.zalnelia.bluestack.testing

import android.app.Activity
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.rewarded.RewardedAdListener
import com.zalnelia.bluestack.util.Size
import org.junit.Assert.assertNotNull

/**
 * Shows the banner as the activity's content, loads it and gives what it reported: its height in dp or the failure.
 * With advanceClock, the main looper's clock moves on while waiting, so posted timeouts fire.
 */
fun BannerView.loadAsContentOf(activity: Activity, advanceClock: Boolean = false): Any? {
    var outcome: Any? = null
    activity.setContentView(this)
    setBannerViewListener(object : BannerViewListener {
        override fun onAdLoad(preferredHeightDP: Int) { outcome = preferredHeightDP }
        override fun onAdFailToLoad(exception: Exception) { outcome = exception }
        override fun onResize(size: Size) {}
        override fun onAdClick() {}
        override fun onAdRefresh() {}
        override fun onAdFailToRefresh(exception: Exception) {}
    })
    load()
    waitUntil(advanceClock) { outcome != null }
    assertNotNull(outcome)
    return outcome
}

/** Adds each callback of a full-screen ad to events by name; a failure to display with the class of its error. */
class FullScreenEvents(private val events: MutableList<String>) : InterstitialAdListener, RewardedAdListener {
    override fun onAdLoaded() { events.add("loaded") }
    override fun onAdFailedToLoad(exception: Exception) { events.add("failedToLoad") }
    override fun onAdDisplayed() { events.add("displayed") }
    override fun onAdFailedToDisplay(exception: Exception) { events.add("failedToDisplay:" + exception.javaClass.simpleName) }
    override fun onAdClicked() { events.add("clicked") }
    override fun onAdDismissed() { events.add("dismissed") }
    override fun onEarnedReward(reward: Reward?) { events.add("reward:$reward") }
}
