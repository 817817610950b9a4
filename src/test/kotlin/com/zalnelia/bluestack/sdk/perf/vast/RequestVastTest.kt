/*
 * Tests RequestVast against VAST documents from the content files of a StandInServer built with
 * its default constructor. The first test follows a wrapper to its inline ad. The merged config
 * must keep trackers from both levels, wrapper first, along with media, click, timing and
 * companion data. The second test checks that broken documents give null. Where an Error URL is
 * known, the server must receive it with the [ERRORCODE] macro filled in: 403 for an inline ad
 * without media, and 303 for a wrapper whose target cannot be fetched.
 */
package com.zalnelia.bluestack.sdk.perf.vast

import com.zalnelia.bluestack.renderer.vast.config.VastResource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StandInServer

@RunWith(RobolectricTestRunner::class)
class RequestVastTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer().useAsBackend()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun wrapperIsFollowedToTheInlineAdAndBothTrackerSetsAreKept() {
        val base = server.baseUrl()
        val config = RequestVast().sendRequest(base + "content/vast_wrapper.xml", null)

        assertNotNull(config)
        assertEquals(base + "content/video.mp4", config!!.mediaFile!!.mediaUrl)
        // For impressions and start, the wrapper's trackers come first and the inline ad's follow.
        // Complete and click come from a single level.
        assertEquals(listOf(base + "track/wrapper-impression", base + "track/inline-impression"),
            config.impressionTrackers.map { it.url })
        assertEquals(listOf(base + "track/wrapper-start", base + "track/start"), config.startTrackers.map { it.url })
        assertEquals(listOf(base + "track/complete"), config.completeTrackers.map { it.url })
        assertEquals(listOf(base + "track/click"), config.clickTrackers.map { it.url })
        assertEquals("https://advertiser.example/landing", config.clickThroughUrl)
        // The timings are compared as the integers the config holds: duration 20500, skip delay
        // 5000, and one absolute progress tracker at 10000.
        assertEquals(20500, config.duration)
        assertEquals(5000, config.skipDelay)
        assertEquals(10000, config.absoluteProgressTrackers.single().offset)

        // 300x250 is wider than tall: the landscape companion
        val companion = config.landscapeCompanionAd!!
        assertNull(config.portraitCompanionAd)
        assertEquals(base + "content/icon.png", companion.resource.url)
        assertEquals(VastResource.Type.IMAGE, companion.resource.type)
        assertEquals("https://advertiser.example/companion", companion.clickThroughUrl)
    }

    @Test
    fun brokenVastIsRejectedAndItsErrorUrlsGetTheCode() {
        val base = server.baseUrl()
        // an inline ad without a media file: 403
        assertNull(RequestVast().sendRequest(base + "content/vast_no_media.xml", null))
        // The substituted code arrives as the "code" query parameter of the error URL.
        assertEquals("403", server.awaitRequest("/track/broken-error", 5000)!!.param("code"))

        // content that is no XML: nothing to report to
        assertNull(RequestVast().parse("not a vast", null))

        // a wrapper whose target answers nothing: the wrapper's error URL gets 303
        val wrapper =
            """<VAST version="4.1"><Ad><Wrapper><VASTAdTagURI>${base}content/missing.xml</VASTAdTagURI>
               <Error>${base}track/chain-error?code=[ERRORCODE]</Error></Wrapper></Ad></VAST>"""
        // parse still fetches the wrapper's VASTAdTagURI, which names a file the server does not
        // have.
        assertNull(RequestVast().parse(wrapper, null))
        assertEquals("303", server.awaitRequest("/track/chain-error", 5000)!!.param("code"))
    }
}
