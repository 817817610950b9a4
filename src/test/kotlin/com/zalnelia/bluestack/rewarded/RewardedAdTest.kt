package com.zalnelia.bluestack.rewarded

import android.app.Activity
import android.os.Looper
import com.zalnelia.bluestack.RewardedVideo
import com.zalnelia.bluestack.interstitial.FullscreenAdTestBase
import com.zalnelia.bluestack.listener.RewardedVideoListener
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.models.VideoReward
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RewardedAdTest : FullscreenAdTestBase() {

    override fun ads() = mapOf(
        "rewarded" to """{"adid": 71, "type": "interstitial", "format": "html", "content": "<a href=\"{{BASE}}click\">ad</a>",
            "impurl": ["{{BASE}}imp"], "clickurl": "{{BASE}}click", "videosettings": {"reward": {"amount": "10", "currency": "coins"}}}"""
    )

    private fun rewarded(placement: String) = RewardedAd(activity, placement).apply {
        setRewardedAdListener(object : RewardedAdListener {
            override fun onAdLoaded() { events.add("loaded") }
            override fun onAdFailedToLoad(exception: Exception) { events.add("failedToLoad") }
            override fun onAdDisplayed() { events.add("displayed") }
            override fun onAdFailedToDisplay(exception: Exception) { events.add("failedToDisplay:" + exception.javaClass.simpleName) }
            override fun onAdClicked() { events.add("clicked") }
            override fun onAdDismissed() { events.add("dismissed") }
            override fun onEarnedReward(reward: Reward?) { events.add("reward:$reward") }
        })
    }

    /** The activity show() started, with its ad view in place. */
    private fun startedAdActivity(): InterstitialAdActivity {
        val intent = shadowOf(activity.application).nextStartedActivity
        val adActivity = Robolectric.buildActivity(InterstitialAdActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return adActivity
    }

    @Test
    fun loadShowCompleteEarnsTheServedReward() {
        val ad = rewarded("/6006/rewarded")
        ad.load()
        await { "loaded" in events }
        assertTrue(ad.isReady())

        ad.show()
        val adActivity = startedAdActivity()
        await { "displayed" in events }
        // The ad view tells the activity the ad ran to its end; then the user closes it.
        adActivity.notfiyAdCompleted(null)
        await { events.size == 3 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        (adActivity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as com.zalnelia.bluestack.sdk.perf.view.CloseableContainer).closeButton.performClick()
        await { "dismissed" in events }

        assertEquals(listOf("loaded", "displayed", "reward:${Reward(10.0, "coins")}", "dismissed"), events)
    }

    @Test
    fun oldApiRewardedVideoEarnsTheServedReward() {
        val video = RewardedVideo(activity)
        video.setPlacementId("/6006/rewarded")
        video.setRewardedVideoListener(object : RewardedVideoListener {
            override fun onRewardedVideoError(e: Exception) { events.add("error") }
            override fun onRewardedVideoLoaded() { events.add("loaded") }
            override fun onRewardedVideoClicked() { events.add("clicked") }
            override fun onRewardedVideoClosed() { events.add("closed") }
            override fun onRewardedVideoAppeared() { events.add("appeared") }
            override fun onUserRewardEarned(reward: VideoReward) { events.add("reward:${reward.amount} ${reward.type}") }
        })
        video.loadRewardedVideo(null)
        await { "loaded" in events }
        assertTrue(video.isRewardedVideoReady())

        assertTrue(video.showRewardedVideo())
        val adActivity = startedAdActivity()
        adActivity.notfiyAdCompleted(null)
        await { events.size == 3 }
        assertFalse(video.showRewardedVideo())
        adActivity.finish()
        await { "closed" in events }

        assertEquals(listOf("loaded", "appeared", "reward:10.0 coins", "closed"), events)
    }

    @Test
    fun showIsRefusedBeforeLoadAndOnceShown() {
        val ad = rewarded("/6006/rewarded")
        ad.show()
        ad.load()
        await { "loaded" in events }
        ad.show()
        startedAdActivity().finish()
        ad.show()
        await { "dismissed" in events }
        ad.show()

        assertEquals(
            listOf("failedToDisplay:Exception", "loaded", "displayed", "failedToDisplay:AlreadyShownRewardedError",
                "dismissed", "failedToDisplay:Exception"),
            events
        )
    }

    @Test
    fun noFillFailsTheLoad() {
        val ad = rewarded("/6006/nofill")
        ad.load()
        await { events.isNotEmpty() }
        assertEquals(listOf("failedToLoad"), events)
        assertFalse(ad.isReady())
    }
}
