/*
 * Checks the web clock helper that puts a time script into pages a WebView loads. install
 * registers a JavaScript time interface and evaluates a patch. intercept serves the script only at
 * one exact path on allowed https hosts. fetchInjectedDocument downloads a page itself, inserting
 * the script tag into the HTML, turning redirects into a client-side bounce and handing cookies to
 * a sink. Separate tests cover rewriting a WebResourceResponse and how load fills headers.
 */
package com.taptap.sdk.kit.internal.time

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TapWebClockTest {

    /**
     * The expected result places this tag directly after "<head>", before the page's own head
     * content.
     */
    private val tag = "<script src=\"/__tapsdk_web_clock__.js\"></script>"
    private val page = "<html><head><title>t</title></head></html>"
    private val injected = "<html><head>$tag<title>t</title></head></html>"

    /**
     * Builds a minimal request whose main-frame flag and HTTP method can be set, so tests can
     * check which requests injection skips.
     */
    private fun request(url: String, mainFrame: Boolean = true, method: String = "GET") = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun installAddsInterfaceOnceAndEvaluatesPatch() {
        var adds = 0
        val webView = object : WebView(RuntimeEnvironment.getApplication()) {
            override fun addJavascriptInterface(obj: Any, name: String) {
                adds++
                super.addJavascriptInterface(obj, name)
            }
        }
        // A second install on the same WebView must not add the interface again, so adds stays at
        // 1.
        TapWebClock.install(webView)
        TapWebClock.install(webView)
        assertEquals(1, adds)
        val clock = shadowOf(webView).getJavascriptInterface("TapSDKTime") as TapTimeJavascriptInterface
        // now() must be within a minute of the device clock.
        assertTrue(abs(clock.now() - System.currentTimeMillis()) < 60_000)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.__TAPSDK_WEB_CLOCK_PATCHED__ = true"))
    }

    @Test
    fun interceptServesClockScriptOnlyForExactPathOnAllowedHttpsHost() {
        // A query string after the exact path still matches. The returned response carries the
        // script body as JavaScript.
        val script = TapWebClock.intercept("https://cdn.clock.beta.example/__tapsdk_web_clock__.js?v=2")
        assertEquals("application/javascript", script!!.mimeType)
        assertTrue(String(script.data.readBytes()).contains("var tapTime = "))
        // The request overload applies the same URL rule.
        assertNotNull(TapWebClock.intercept(request("https://clock.alpha.example/__tapsdk_web_clock__.js")))
        // Each rejected case breaks one condition: plain http, a deeper path, a host differing by
        // a prefix letter, another file name, or no URL. Each URL is passed as the assertion
        // message.
        listOf(
            "http://clock.alpha.example/__tapsdk_web_clock__.js",
            "https://clock.alpha.example/a/__tapsdk_web_clock__.js",
            "https://xclock.alpha.example/__tapsdk_web_clock__.js",
            "https://clock.alpha.example/other.js",
            null,
        ).forEach { assertNull(it, TapWebClock.intercept(it)) }
    }

    @Test
    fun fetchInjectsRedirectsBouncesAndStoresCookies() {
        // The body is 12 bytes larger than MAX_HTML_BYTES, since the "<html><head>" prefix adds to
        // the padding, so it is over the limit.
        val big = ("<html><head>" + "a".repeat(TapWebClock.MAX_HTML_BYTES)).toByteArray()
        val gz = ByteArrayOutputStream().also { GZIPOutputStream(it).use { z -> z.write(page.toByteArray()) } }.toByteArray()
        // Port 0 binds an ephemeral loopback port; base reads the port actually chosen.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        fun serve(path: String, status: Int, body: ByteArray, vararg headers: Pair<String, String>) =
            server.createContext(path) { ex ->
                headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
                // With the JDK HTTP server, a length of -1 means no response body, which the empty
                // 302 needs.
                ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
        serve("/page", 200, page.toByteArray(), "Content-Type" to "text/html; charset=utf-8", "Set-Cookie" to "sid=1")
        serve("/done", 200, injected.toByteArray(), "Content-Type" to "text/html")
        serve("/redir", 302, ByteArray(0), "Location" to "/page")
        serve("/big", 200, big, "Content-Type" to "text/html")
        serve("/gz", 200, gz, "Content-Type" to "text/html; charset=utf-8", "Content-Encoding" to "gzip")
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val saved = mutableListOf<String>()
        val sink = object : TapWebClock.CookieSink {
            override fun getCookie(url: String): String? = null
            override fun saveFromResponse(url: String, setCookies: List<String>) { saved += setCookies }
        }
        // The { true } rule allows the loopback http host that the default rule refuses.
        fun fetch(path: String) = TapWebClock.fetchInjectedDocument(base + path, emptyMap(), { true }, sink)!!
        try {
            val doc = fetch("/page")
            assertEquals(injected, doc.html)
            assertEquals(listOf("sid=1"), saved)
            // The Set-Cookie value goes to the sink and is removed from the document's own
            // headers.
            assertNull(doc.header("Set-Cookie"))
            // A page that already has the tag is returned as it is, not injected a second time.
            assertEquals(injected, fetch("/done").html)
            val bounce = fetch("/redir")
            assertEquals(200, bounce.statusCode)
            // The redirect is not followed. It becomes a 200 page that calls location.replace with
            // the relative Location "/page" resolved against base.
            assertTrue(bounce.html.contains("location.replace(\"$base/page\")"))
            // Too large to inject: no charset is forced, so the WebView reads meta or detects one.
            val bigPage = fetch("/big").toResponse()
            assertNull(bigPage.encoding)
            // The oversized page comes back byte for byte, with no injection.
            assertTrue(big.contentEquals(bigPage.data.use { it.readBytes() }))
            val unzipped = fetch("/gz")
            assertEquals(injected, unzipped.html)
            // The gzip body is decoded before injection, so its Content-Encoding header is dropped
            // to match the plain body.
            assertNull(unzipped.header("Content-Encoding"))
            // The default rule refuses non-https hosts.
            assertNull(TapWebClock.fetchInjectedDocument("$base/page", emptyMap()))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun injectIntoResponseAndLoad() {
        // A lambda gives each check a fresh response, because a response stream can be read only
        // once.
        val html = { WebResourceResponse("text/html", "utf-8", ByteArrayInputStream(page.toByteArray())) }
        val out = TapWebClock.injectIntoResponse(request("https://clock.alpha.example/"), html())
        assertEquals(injected, String(out!!.data.readBytes()))
        val sub = html()
        // Sub-frame and POST requests get the very same response object back, unchanged.
        assertSame(sub, TapWebClock.injectIntoResponse(request("https://clock.alpha.example/", mainFrame = false), sub))
        val post = html()
        assertSame(post, TapWebClock.injectIntoResponse(request("https://clock.alpha.example/", method = "POST"), post))

        val webView = WebView(RuntimeEnvironment.getApplication())
        val loads = mutableListOf<Map<String, String>>()
        // Without caller headers, the loader receives a User-Agent taken from the WebView's
        // settings.
        TapWebClock.load(webView, "https://clock.alpha.example/") { _, headers -> loads += headers }
        TapWebClock.load(webView, "https://clock.alpha.example/", mapOf("user-agent" to "mine")) { _, headers -> loads += headers }
        // A caller header named "user-agent" in lower case is passed on as given, with no second
        // User-Agent entry added.
        assertEquals(listOf(mapOf("User-Agent" to webView.settings.userAgentString), mapOf("user-agent" to "mine")), loads)
        assertTrue(webView.settings.userAgentString.isNotBlank())
    }
}
