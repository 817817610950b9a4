/*
 * Tests the ad request path directly through RequestAdTask and HttpRequests. setUp writes data
 * files under a temporary root: a full HTML banner for "pub-ad", an error answer for "pub-nofill",
 * and the page its contentUrl names. It then starts StandInServer on that root as the backend. The
 * run helper starts a task and blocks on a latch until either callback fires, turning the
 * asynchronous result into a (response, error) pair. The tests check the query parameters sent,
 * the parsed response fields, and how error answers and missing files reach onTaskFailed.
 */
package com.zalnelia.bluestack.sdk.perf.request

import android.preference.PreferenceManager
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.http.HttpRequests
import com.zalnelia.bluestack.sdk.perf.util.AdFormat
import com.zalnelia.bluestack.sdk.perf.util.AdType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StandInServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RequestAdTaskTest {

    @get:Rule
    val data = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // The ads directory holds one JSON answer per placement name given as "s". A name with no
        // file, such as pub-unknown, gets a 404.
        File(data.root, "ads").mkdirs()
        File(data.root, "content").mkdirs()
        File(data.root, "ads/pub-ad.json").writeText(
            """{"adid": 7, "type": "banner", "format": "html", "content": "<div>ad</div>",
               "contentUrl": "{{BASE}}content/page.html", "impurl": ["{{BASE}}imp"], "clickurl": "{{BASE}}click",
               "viewabilitySettings": {"size": "30x20", "percent": "50", "period": "1", "alpha": "0.6"}, "exp": 3600}"""
        )
        File(data.root, "ads/pub-nofill.json").writeText("""{"error": "no ad"}""")
        File(data.root, "content/page.html").writeText("<p>page</p>")
        // useAsBackend makes the SDK's requests reach this server, which the awaitRequest and
        // baseUrl checks rely on.
        server = StandInServer(data.root.toPath()).useAsBackend()
    }

    @After
    fun tearDown() {
        server.stop()
        // One test sets both flags to true; resetting them here keeps them from reaching later
        // tests in the same process.
        DependencyProvider.getPrivacySettings().setAgeRestricted(false, context)
        DependencyProvider.getPrivacySettings().setUserOptOut(false, context)
    }

    private fun run(builder: RequestBuilder): Pair<RequestAdResponse?, Exception?> {
        val done = CountDownLatch(1)
        // The callback thread writes this and the test thread reads it after await. The latch's
        // countDown-before-await ordering makes the write visible.
        var result: Pair<RequestAdResponse?, Exception?> = null to null
        RequestAdTask.create(builder, object : RequestAdTask.TaskListener {
            override fun onTaskSucceed(response: RequestAdResponse) {
                result = response to null; done.countDown()
            }

            override fun onTaskFailed(e: Exception) {
                result = null to e; done.countDown()
            }
        }).start()
        // There is a 20-second bound: if neither callback fires, the test fails here instead of
        // hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun requestCarriesPlacementSizeSeenAdsConsentAndPrivacy() {
        // These IAB TCF keys in the default SharedPreferences must come out in the request as
        // gdpr=1 and consent[1][value]=TCSTRING.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TCSTRING").commit()
        DependencyProvider.getPrivacySettings().setAgeRestricted(true, context)
        DependencyProvider.getPrivacySettings().setUserOptOut(true, context)
        // The third argument "seenad[7]=42;" must be sent as the parameter seenad[7]=42.
        val builder = RequestBuilder(context, "pub-ad", "seenad[7]=42;")
        builder.setAdSize(320, 50)
        builder.setAge("30")

        // The result is ignored; only the outgoing request is checked.
        run(builder)

        // "^/$" matches only the root path, where the ad request goes; the wait is up to 5000 ms.
        val request = server.awaitRequest("^/$", 5000)!!
        assertEquals("pub-ad", request.param("s"))
        assertEquals("android_app_json", request.param("rt"))
        assertEquals("320", request.param("w"))
        assertEquals("50", request.param("h"))
        assertEquals("42", request.param("seenad[7]"))
        assertEquals("1", request.param("gdpr"))
        assertEquals("TCSTRING", request.param("consent[1][value]"))
        assertEquals("1", request.param("coppa"))
        assertEquals("1", request.param("optout"))
        // Opted out: personal parameters are left out.
        assertNull(request.param("age"))
        assertNull(request.param("lat"))
    }

    @Test
    fun servedAdIsParsedAndItsContentUrlFetched() {
        val (response, error) = run(RequestBuilder(context, "pub-ad", ""))

        assertNull(error)
        response!!
        assertEquals(AdFormat.HTML, response.format)
        assertEquals(AdType.BANNER, response.type)
        assertEquals(7, response.adId)
        assertEquals("<div>ad</div>", response.content)
        // The page fetched from contentUrl is expected with a trailing newline, which the written
        // file does not have.
        assertEquals("<p>page</p>\n", response.htmlContent)
        assertArrayEquals(arrayOf(server.baseUrl() + "imp"), response.urlImpressions)
        assertEquals(server.baseUrl() + "click", response.urlClick)
        // "exp": 3600 is parsed into expire as a Long.
        assertEquals(3600L, response.expire)
        val viewability = response.viewabilitySettings
        assertEquals(30, viewability.getMinWidth())
        assertEquals(20, viewability.getMinHeight())
        // The string "50" becomes the int 50, and "0.6" must equal 0.6f exactly, with a zero
        // delta.
        assertEquals(50, viewability.getMinPercent())
        assertEquals(1000, viewability.getDurationMillis())
        assertEquals(0.6f, viewability.getMinAlpha(), 0f)
    }

    @Test
    fun errorAnswerAndServerErrorReachOnTaskFailed() {
        // An answer carrying an "error" field fails with the message "No fill", not the served
        // text.
        assertEquals("No fill", run(RequestBuilder(context, "pub-nofill", "")).second!!.message)
        // No data file: the server answers 404.
        assertTrue(run(RequestBuilder(context, "pub-unknown", "")).second is AdRequestException)
    }

    @Test
    fun httpRequestsGetsTheBodyOrFails() = runBlocking {
        // request returns a Kotlin Result: the body on success, and isFailure on a 404.
        assertEquals("<p>page</p>\n", HttpRequests.request(server.baseUrl() + "content/page.html").getOrThrow())
        // No data file for this placement: 404.
        assertTrue(HttpRequests.request(server.baseUrl() + "?s=pub-unknown").isFailure)
    }
}
