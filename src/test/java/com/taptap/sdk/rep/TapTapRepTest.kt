/*
 * Tests TapTapRep's link opening against a local RepLinkServer started on a free port for each
 * test. open reports success or an error code through TapRepResultCallback, and each step is
 * logged to OpenLogStandIn, which is cleared before each test. Because results arrive
 * asynchronously, waitFor runs main-looper tasks until a result appears. The tests cover app-link
 * versus web-link choice, the mapping of failures to codes, and the JSON answers of the engine
 * bridge service.
 */
package com.taptap.sdk.rep

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.ServerErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.openlog.OpenLogStandIn
import com.taptap.sdk.rep.enginebridge.BridgeRepService
import com.taptap.sdk.rep.internal.TapRepOpenCallback
import com.taptap.sdk.rep.internal.TapRepResultCallback
import com.taptap.sdk.rep.server.RepLinkServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapTapRepTest {

    /**
     * The server knows only client id "cid", which is why init with "other" fails below.
     */
    private val server = RepLinkServer("cid")
    private lateinit var app: Application
    private val link = "https://www.example.com/app/1"

    @Before
    fun setUp() {
        server.start(0)
        OpenLogStandIn.clear()
        app = RuntimeEnvironment.getApplication()
        TapTapRep.init(app, "cid", server.baseUrl)
    }

    @After
    fun tearDown() = server.stop()

    private class Outcome : TapRepResultCallback {
        var code: Int? = null
        var message: String? = null
        override fun onRepSuccess() { code = 0 }
        override fun onRepFail(errorCode: Int, errorMessage: String) { code = errorCode; message = errorMessage }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for up to 10 seconds, running main-looper tasks and sleeping 5 ms between checks.
        // The final assert fails the test on timeout.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    private fun open(url: String = link): Outcome = Outcome().also { out ->
        TapTapRep.open(url, out)
        waitFor { out.code != null }
    }

    private fun args(action: String): JSONObject =
        JSONObject(OpenLogStandIn.records().last { it.action == action }.properties.getValue("args"))

    @Test
    fun openUsesAppLinkWhenInstalledElseWebLinkAndTracks() {
        assertEquals("init", args("init").getString("func_name"))
        assertEquals("rep", OpenLogStandIn.records().first().module)

        // With package com.taptap installed, open starts a "taprep" link instead of the plain web
        // link.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.taptap" })
        assertEquals(0, open().code)
        val session = args("start").getString("session_id")
        assertEquals(link, args("start").getString("open_url"))
        val appIntent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, appIntent.action)
        assertEquals("taprep", appIntent.data!!.scheme)
        assertEquals(link, appIntent.data!!.getQueryParameter("url"))
        // ch_src joins the client id and the session id logged at start, as in
        // "rep_cid-<session>".
        assertEquals("rep_cid-$session", appIntent.data!!.getQueryParameter("ch_src"))
        assertEquals(session, args("success").getString("session_id"))

        shadowOf(app.packageManager).deletePackage("com.taptap")
        assertEquals(0, open().code)
        // After the package is removed, the activity started is the web link itself.
        assertEquals(link, shadowOf(app).nextStartedActivity.dataString)
        // Each open logs one start and one success after the single init record.
        assertEquals(listOf("init", "start", "success", "start", "success"), OpenLogStandIn.records().map { it.action })
    }

    @Test
    fun failuresMapToRepCodes() {
        // Re-init with a client id the server does not know; the server's message is passed
        // through unchanged.
        TapTapRep.init(app, "other", server.baseUrl)
        val badClient = open()
        assertEquals(100003, badClient.code)
        assertEquals("unknown client_id: other", badClient.message)
        assertEquals("100003", args("fail").getString("error_code"))

        TapTapRep.init(app, "cid", server.baseUrl)
        assertEquals(100002, open("").code)
        assertEquals("100002", args("fail").getString("error_code"))

        // No activity can show the link.
        shadowOf(app).checkActivities(true)
        // With activity checking on, Robolectric refuses to start an intent that no activity
        // resolves, and open maps that refusal to 100004.
        assertEquals(100004, open().code)
        shadowOf(app).checkActivities(false)

        // Any other error the service answers with still ends the open.
        val serverError = Outcome()
        // The callback is fed a server error directly. The session id given to it, "s9", is what
        // the fail record logs.
        TapRepOpenCallback("s9", link, serverError).onFail(TapNetworkException(ServerErr(ApiErr.UNKNOWN, "busy")))
        assertEquals(100004, serverError.code)
        assertEquals("s9", args("fail").getString("session_id"))

        // With the server stopped the request cannot connect, which also ends in 100004.
        server.stop()
        assertEquals(100004, open().code)
        assertEquals("100004", args("fail").getString("error_code"))
    }

    @Test
    fun bridgeServiceAnswersJson() {
        val results = mutableListOf<String>()
        val callback = object : EngineBridgeCallback {
            override fun onResult(result: String) { results.add(result) }
        }
        // The bridge service runs the same open and answers as a JSON string; the second call uses
        // the unknown client id set just before it.
        BridgeRepService().open(link, callback)
        waitFor { results.size == 1 }
        TapTapRep.init(app, "other", server.baseUrl)
        BridgeRepService().open(link, callback)
        waitFor { results.size == 2 }
        assertEquals(listOf("""{"code":0,"message":null}""", """{"code":100003,"message":"unknown client_id: other"}"""), results)
    }
}
