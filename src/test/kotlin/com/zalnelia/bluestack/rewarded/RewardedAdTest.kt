/*
 * Tests rewarded full-screen ads on top of FullscreenAdTestBase, from which activity, events,
 * close and startedAdPage are inherited. ads() supplies three served ads (video, VAST and HTML),
 * and all of them carry the same reward of 10 coins. Each test loads, shows, watches or closes,
 * then compares the whole ordered list of listener events. That list covers the RewardedAd API,
 * the older RewardedVideo API, refused shows and a load with no fill.
 */
package com.zalnelia.bluestack.rewarded

import com.zalnelia.bluestack.testing.await
import com.zalnelia.bluestack.testing.FullScreenEvents
import com.zalnelia.bluestack.RewardedVideo
import com.zalnelia.bluestack.interstitial.FullscreenAdTestBase
import com.zalnelia.bluestack.listener.RewardedVideoListener
import com.zalnelia.bluestack.mediation.Reward
import com.zalnelia.bluestack.models.VideoReward
import com.zalnelia.bluestack.testing.startTheScreenTheSdkStarted
import com.zalnelia.bluestack.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedAdTest : FullscreenAdTestBase() {

    /**
     * This is a bare JSON key-and-value fragment spliced into each ad object below. Amount "10"
     * and currency "coins" come back as Reward(10.0, "coins") and "10.0 coins".
     */
    private val reward = """"videosettings": {"autoplay": 1, "reward": {"amount": "10", "currency": "coins"}}"""

    /**
     * Overrides the base class hook with the ad bodies to serve; {{BASE}} in the URLs becomes the
     * server's base URL.
     */
    override fun ads() = mapOf(
        "video" to """{"adid": 71, "type": "interstitial", "format": "video", "videoUrls": ["{{BASE}}content/video.mp4"], $reward}""",
        "vast" to """{"adid": 72, "type": "interstitial", "format": "vast", "contentUrl": "{{BASE}}content/vast_inline.xml", $reward}""",
        "html" to """{"adid": 73, "type": "interstitial", "format": "html", "content": "ad", $reward}"""
    )

    /**
     * Each call builds a fresh RewardedAd whose callbacks are recorded in the shared event list.
     */
    private fun rewarded(placement: String) = RewardedAd(activity, placement).apply {
        setRewardedAdListener(FullScreenEvents(events))
    }

    /** The served clip plays to its end on the screen the SDK started, as the clock runs. */
    private fun watchToTheEnd() = startTheScreenTheSdkStarted().window.decorView.also {
        // Polling ends on any event starting with "reward", the prefix both listeners here use for
        // rewards. The decor view is returned so the caller can close that screen.
        waitUntil(advanceClock = true) { events.any { it.startsWith("reward") } }
    }

    @Test
    fun videoPlaysToItsEndEarnsTheServedRewardAndCloses() {
        val ad = rewarded("/6006/video")
        ad.load()
        await { "loaded" in events }
        // isReady must already be true once "loaded" has been reported.
        assertTrue(ad.isReady())

        ad.show()
        close(watchToTheEnd())
        await { "dismissed" in events }

        // The order is part of the check: the reward comes before dismissal, and nothing else is
        // recorded. Reward's string form is part of the expected text.
        assertEquals(listOf("loaded", "displayed", "reward:${Reward(10.0, "coins")}", "dismissed"), events)
    }

    @Test
    fun oldApiVastPlaysToItsEndEarnsTheServedRewardAndCloses() {
        val video = RewardedVideo(activity)
        video.setPlacementId("/6006/vast")
        // The old-API listener records its own event names, such as "appeared" and "closed", and
        // formats the reward as amount then type.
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
        val screen = watchToTheEnd()
        // A second show while the first ad is still on screen returns false.
        assertFalse(video.showRewardedVideo())
        close(screen)
        await { "closed" in events }

        // The served amount "10" arrives as the Double 10.0.
        assertEquals(listOf("loaded", "appeared", "reward:10.0 coins", "closed"), events)
    }

    @Test
    fun showIsRefusedBeforeLoadAndOnceShown() {
        val ad = rewarded("/6006/html")
        // Showing before load fails with a plain Exception, which is the first event.
        ad.show()
        ad.load()
        await { "loaded" in events }
        ad.show()
        val page = startedAdPage()
        // While the ad is on screen, a second show reports AlreadyShownRewardedError.
        ad.show()
        close(page)
        await { "dismissed" in events }
        // After dismissal the ad is spent, so show fails again with a plain Exception.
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
        // The test waits for any event, then requires that a single failed load is the only one.
        await { events.isNotEmpty() }
        assertEquals(listOf("failedToLoad"), events)
        assertFalse(ad.isReady())
    }
}
