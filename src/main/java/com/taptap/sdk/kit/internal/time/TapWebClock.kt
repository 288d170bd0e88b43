/*
 * Makes pages from an allowlisted set of HTTPS hosts, shown in an Android WebView, see a
 * replacement JavaScript Date whose now() follows a native clock. The patch script reaches a page
 * in three ways: inject evaluates it directly, the intercept overloads serve it as a same-origin
 * script resource, and a `<script src>` tag is inserted into main-document HTML. That insertion
 * happens either in a response the caller already holds (injectIntoResponse) or in a document
 * fetched natively with HttpURLConnection (rewriteMainDocument through fetchInjectedDocument). The
 * native fetch forwards request headers and WebView cookies, stops at redirects and answers them
 * with a bounce page, decodes gzip, and buffers at most MAX_HTML_BYTES before it either injects or
 * streams the body through unchanged. The injected script calls back into the JavaScript interface
 * that install and load register, once per WebView, in a weak map both paths share.
 */
package com.taptap.sdk.kit.internal.time

import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.SequenceInputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale
import java.util.WeakHashMap
import java.util.zip.GZIPInputStream

/**
 * Apart from the weak interface map, every member is constant, so the entry points can be called
 * from any WebView callback; only the native document fetch blocks on the network.
 */
object TapWebClock {
    /**
     * The src of CLOCK_SCRIPT_TAG. isClockScriptUrl and scriptSrcIsClock compare against this path
     * to serve the script and to detect an earlier injection.
     */
    const val CLOCK_JS_PATH: String = "/__tapsdk_web_clock__.js"

    /**
     * The patch script looks this interface up as window.TapSDKTime, so the registered name and
     * the name inside the script must stay identical.
     */
    private const val JS_INTERFACE_NAME: String = "TapSDKTime"
    /**
     * Both timeouts apply to the native document fetch; a timeout surfaces as an exception there
     * and turns into a null result.
     */
    private const val CONNECT_TIMEOUT_MS: Int = 5_000
    private const val READ_TIMEOUT_MS: Int = 5_000
    /**
     * The absolute-path src resolves against the page's own origin, so the browser asks the page
     * host for CLOCK_JS_PATH, and shouldServeClockScript answers only for allowlisted hosts.
     */
    private const val CLOCK_SCRIPT_TAG: String = "<script src=\"$CLOCK_JS_PATH\"></script>"

    // Views that already carry the JS interface; weak keys so WebViews can still be collected.
    private val javascriptInterfaceInstalled = Collections.synchronizedMap(WeakHashMap<WebView, Boolean>())

    // Host-only allowlist; subdomains of these hosts match too.
    private val INJECTABLE_HOST_SUFFIXES: List<String> = listOf(
        "clock.alpha.example",
        "clock.beta.example",
        "clock.gamma.example",
        "clock.delta.example",
        "clock.api.alpha.example",
        "clock.api.beta.example",
        "clock.api.gamma.example",
        "clock.api.delta.example",
    )

    /**
     * Statuses answered with a bounce page instead of a body; any other 3xx status goes through
     * normal body handling and is later mapped to 200 by statusCodeForWebResourceResponse.
     */
    private val REDIRECT_CODES: Set<Int> = setOf(
        HttpURLConnection.HTTP_MOVED_PERM,
        HttpURLConnection.HTTP_MOVED_TEMP,
        HttpURLConnection.HTTP_SEE_OTHER,
        307,
        308,
    )

    /**
     * Group 1 takes a charset= token anywhere inside a meta tag, group 2 the http-equiv
     * Content-Type form; because [^>]*? can run up to a content attribute, `<meta
     * content="text/html; charset=gbk">` already yields "gbk" in group 1, and charsetFromMeta
     * falls back to group 2 only when group 1 is empty.
     */
    private val META_CHARSET: Regex = Regex(
        """<meta\b[^>]*?(?:charset\s*=\s*["']?([A-Za-z0-9._-]+)|http-equiv\s*=\s*["']?content-type["'][^>]*charset=([A-Za-z0-9._-]+))""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )

    /**
     * Captures the first src value as double-quoted (group 1), single-quoted (group 2) or unquoted
     * (group 3); scriptSrcIsClock uses whichever group is non-empty.
     */
    private val SRC_ATTR: Regex = Regex("""src\s*=\s*(?:"([^"]*)"|'([^']*)'|([^\s>]+))""", RegexOption.IGNORE_CASE)

    /**
     * Under the WebView contract, an interface added here becomes visible to page scripts only
     * after the next page load, so until then the evaluated patch falls back to the tapTime
     * inlined in the script.
     */
    @JvmStatic
    fun install(webView: WebView?) {
        webView ?: return
        addJavascriptInterface(webView)
        inject(webView)
    }

    /**
     * Each evaluation resets the page's clock state to a fresh tapTime, while the patched flag
     * inside the script keeps Date from being wrapped a second time; a RuntimeException from
     * evaluateJavascript is swallowed.
     */
    @JvmStatic
    fun inject(webView: WebView?) {
        webView ?: return
        try {
            webView.evaluateJavascript(webClockPatchScript(), null)
        } catch (_: RuntimeException) {
        }
    }

    /**
     * All four overloads reduce to clockScriptResponse on the URL string and ignore the view; they
     * return null for every URL except the clock script on an allowlisted host, so any other
     * request keeps its normal loading.
     */
    @JvmStatic
    fun intercept(request: WebResourceRequest?): WebResourceResponse? = intercept(null, request)

    @JvmStatic
    fun intercept(url: String?): WebResourceResponse? = clockScriptResponse(url)

    @JvmStatic
    fun intercept(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = clockScriptResponse(request?.url?.toString())

    @JvmStatic
    fun intercept(view: WebView?, url: String?): WebResourceResponse? = clockScriptResponse(url)

    /**
     * Replacement main-document response for a GET main-frame request to an injectable host, or null when
     * the request doesn't qualify or the native fetch fails.
     */
    @JvmStatic
    fun rewriteMainDocument(request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        if (!shouldRewriteDocument(url, request?.isForMainFrame == true, request?.method)) return null
        // Request headers can only be read from API 21 on; older devices fetch the document
        // without the WebView's headers.
        val headers: Map<String, String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request?.requestHeaders ?: emptyMap()
        } else {
            emptyMap()
        }
        // shouldRewriteDocument has already rejected a null URL, so this check only narrows the
        // type.
        url ?: return null
        // fetchInjectedDocument is synchronous and blocks on the network, so this method must not
        // run on the main thread.
        val document = fetchInjectedDocument(url, headers) ?: return null
        return document.toResponse()
    }

    /**
     * Installs the JS interface on [webView] (if non-null) and hands `url` to [loadUrl] with [headers],
     * adding the WebView's own User-Agent when no User-Agent header is given. Blank URLs are ignored.
     */
    @JvmStatic
    @JvmOverloads
    fun load(
        webView: WebView?,
        url: String?,
        headers: Map<String, String> = emptyMap(),
        loadUrl: (String, Map<String, String>) -> Unit,
    ) {
        val target = url ?: return
        if (target.isBlank()) return

        // The caller's map is copied so it is never mutated; LinkedHashMap keeps the caller's
        // header order.
        val requestHeaders = LinkedHashMap(headers)
        if (webView != null) {
            addJavascriptInterface(webView)
            try {
                val webUserAgent = webView.settings.userAgentString
                // The check ignores case, so a caller-supplied "user-agent" in any casing wins
                // over the WebView's string.
                if (!webUserAgent.isNullOrBlank() && requestHeaders.keys.none { it.equals("User-Agent", ignoreCase = true) }) {
                    requestHeaders["User-Agent"] = webUserAgent
                }
            } catch (_: RuntimeException) {
                // Load without the copied User-Agent.
            }
        }
        // The callback runs even when webView is null; only the interface install and the
        // User-Agent copy depend on the view.
        loadUrl(target, requestHeaders)
    }

    // --- Injection seams ---------------------------------------------------------------------------------

    /**
     * Returns a copy of [response] with the clock script injected into its HTML, or [response] itself when
     * the request doesn't qualify or the body isn't HTML. Bodies that are too large, have an unknown
     * charset or fail to read are passed on unchanged.
     */
    @JvmStatic
    fun injectIntoResponse(
        request: WebResourceRequest?,
        response: WebResourceResponse?,
    ): WebResourceResponse? {
        response ?: return null
        val url = request?.url?.toString()
        // A request that doesn't qualify gets the same response instance back, not a copy, and its
        // stream stays untouched.
        if (!shouldRewriteDocument(url, request?.isForMainFrame == true, request?.method)) return response

        val mime = response.mimeType.orEmpty()
        if (!isHtmlMime(mime)) return response
        val source = response.data ?: return response

        // prefix lives outside the try so the catch can replay every byte already pulled from
        // source before the failure.
        val prefix = ByteArrayOutputStream()
        return try {
            // readAtMost pulls at most MAX_HTML_BYTES + 1 bytes; the extra byte tells "exactly at
            // the limit" (complete) apart from "larger" (incomplete).
            val read = readAtMost(source, MAX_HTML_BYTES, prefix)
            if (!read.complete) {
                // Too large to inject: replay the bytes already read ahead of the rest of the stream.
                return copyResponse(response, replayUnread(read, source))
            }
            // Without a known charset, decoding and re-encoding could alter bytes, so the body is
            // returned unchanged. Either way the whole body is in read.bytes, so the original stream
            // is closed once it is replaced.
            val charset = resolveHtmlCharset(response.encoding, mime, read.bytes) ?: return copyResponse(
                response,
                ByteArrayInputStream(read.bytes),
            ).also { source.close() }
            // Decoding and re-encoding with the same resolved charset leaves the original bytes
            // intact apart from the inserted tag.
            val html = String(read.bytes, charset)
            val rebuilt = injectIntoHtml(html).toByteArray(charset)
            copyResponse(response, ByteArrayInputStream(rebuilt)).also { source.close() }
        } catch (_: Exception) {
            // If decoding or encoding fails after the whole body was read, source is already at
            // its end, so the replayed prefix alone carries the full body.
            copyResponse(response, SequenceInputStream(ByteArrayInputStream(prefix.toByteArray()), source))
        }
    }

    private fun addJavascriptInterface(webView: WebView) {
        // put returns the previous value, and only a previous true stops here; marking before the
        // call means concurrent callers on one view add the interface at most once, and a false
        // left by a failed attempt lets the next call try again.
        if (javascriptInterfaceInstalled.put(webView, true) == true) return
        try {
            webView.addJavascriptInterface(TapTimeJavascriptInterface(), JS_INTERFACE_NAME)
        } catch (_: RuntimeException) {
            // Allow a retry on the next install or load.
            javascriptInterfaceInstalled[webView] = false
        }
    }

    // --- URL policy -------------------------------------------------------------------------------------

    /** Only the exact absolute-path resource may be intercepted; other same-host files keep normal loading. */
    internal fun isClockScriptUrl(url: String?): Boolean {
        // URI.path drops the query and fragment, so the clock path with "?v=1" matches, while the
        // same file name under another directory does not.
        val value = url ?: return false
        if (value.isEmpty()) return false
        return try {
            URI(value).path == CLOCK_JS_PATH
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Both conditions are needed: the path alone would make any host's page get the script served
     * from its own origin.
     */
    internal fun shouldServeClockScript(url: String?): Boolean = isClockScriptUrl(url) && isInjectableDocumentUrl(url)

    /**
     * Subframes and subresources are never rewritten; a null or empty method counts as GET through
     * isGet.
     */
    internal fun shouldRewriteDocument(url: String?, isForMainFrame: Boolean, method: String?): Boolean =
        isForMainFrame && isGet(method) && isInjectableDocumentUrl(url)

    /** HTTPS URLs on an allowlisted host or one of its subdomains. */
    internal fun isInjectableDocumentUrl(url: String?): Boolean {
        // The leading dot in the suffix test makes "a.clock.alpha.example" match but
        // "xclock.alpha.example" not; plain http, URIs without a host and unparseable strings all
        // give false.
        val value = url ?: return false
        if (value.isBlank()) return false
        return try {
            val uri = URI(value)
            if (uri.scheme?.lowercase(Locale.US) != "https") return false
            val host = uri.host?.lowercase(Locale.US) ?: return false
            INJECTABLE_HOST_SUFFIXES.any { suffix -> host == suffix || host.endsWith(".$suffix") }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The script is built per request, so each response carries the current time; Cache-Control:
     * no-store keeps a copy with an old tapTime from being reused.
     */
    private fun clockScriptResponse(url: String?): WebResourceResponse? {
        if (!shouldServeClockScript(url)) return null
        val script = webClockPatchScript()
        val data = ByteArrayInputStream(script.toByteArray(StandardCharsets.UTF_8))
        return webResponse(
            mimeType = "application/javascript",
            encoding = "utf-8",
            statusCode = 200,
            reason = "OK",
            headers = mapOf(
                "Content-Type" to "application/javascript; charset=utf-8",
                "Cache-Control" to "no-store",
            ),
            data = data,
        )
    }

    // --- Bounded body reads -----------------------------------------------------------------------------

    internal class BoundedRead(
        val bytes: ByteArray,
        val complete: Boolean,
        val overflow: ByteArray = ByteArray(0),
    )

    /**
     * With maxBytes 10 and a 15-byte stream, the first read asks for 11 bytes; prefix then holds
     * 11, the loop ends, bytes gets the first 10, overflow the 11th, and 4 bytes stay unread in
     * source. A stream that ends within the limit returns complete with everything read.
     */
    @Throws(IOException::class)
    internal fun readAtMost(
        source: InputStream,
        maxBytes: Int,
        prefix: ByteArrayOutputStream = ByteArrayOutputStream(),
    ): BoundedRead {
        val buffer = ByteArray(8192)
        /**
         * The loop runs while prefix is at or below the limit, so it stops only once one byte past
         * maxBytes proves the body is larger.
         */
        while (prefix.size() <= maxBytes) {
            // The length argument never lets the running total exceed maxBytes + 1.
            val count = source.read(buffer, 0, minOf(buffer.size, maxBytes + 1 - prefix.size()))
            if (count < 0) return BoundedRead(prefix.toByteArray(), complete = true)
            prefix.write(buffer, 0, count)
        }
        val all = prefix.toByteArray()
        return BoundedRead(
            all.copyOf(maxBytes),
            complete = false,
            all.copyOfRange(maxBytes, all.size),
        )
    }

    /**
     * bytes followed by overflow restores exactly what readAtMost consumed, so the reader sees the
     * stream from its first byte.
     */
    private fun replayUnread(read: BoundedRead, source: InputStream): InputStream = SequenceInputStream(
        ByteArrayInputStream(read.bytes + read.overflow),
        source,
    )

    // --- Response primitives ----------------------------------------------------------------------------

    private fun copyResponse(
        response: WebResourceResponse,
        data: InputStream?,
    ): WebResourceResponse = webResponse(
        mimeType = response.mimeType,
        encoding = response.encoding,
        statusCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) response.statusCode else 200,
        reason = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // WebResourceResponse rejects an empty reason phrase, so a blank or missing one
            // becomes "OK".
            response.reasonPhrase?.takeIf { it.isNotBlank() } ?: "OK"
        } else {
            "OK"
        },
        // The body may have changed length, so Content-Length is not copied.
        headers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Other headers are copied as is; status and reason are normalised again inside
            // webResponse.
            response.responseHeaders?.filterKeys { !it.equals("Content-Length", ignoreCase = true) } ?: emptyMap()
        } else {
            emptyMap()
        },
        data = data,
    )

    private fun webResponse(
        mimeType: String?,
        encoding: String?,
        statusCode: Int,
        reason: String,
        headers: Map<String, String>,
        data: InputStream?,
    ): WebResourceResponse {
        // A null or blank MIME type becomes text/html.
        val safeMime = if (mimeType.isNullOrBlank()) "text/html" else mimeType
        val response = WebResourceResponse(safeMime, encoding, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // WebResourceResponse rejects status codes outside 100–299 and 400–599 and empty
            // reasons, so both are normalised before they are set.
            response.setStatusCodeAndReasonPhrase(
                statusCodeForWebResourceResponse(statusCode),
                reason.ifBlank { "OK" },
            )
            // Status and headers can only be set from API 21 on; earlier, the response carries
            // just MIME type, encoding and body.
            response.setResponseHeaders(headers)
        }
        return response
    }

    /**
     * A null or empty method counts as GET, so a request without a method still qualifies for
     * rewriting.
     */
    private fun isGet(method: String?): Boolean = method.isNullOrEmpty() || method.equals("GET", ignoreCase = true)

    // --- Network fetch ----------------------------------------------------------------------------------

    /**
     * Synchronous GET of [url] without following redirects. Returns the injected document, a bounce page
     * for a usable redirect, a passthrough document for oversized or undecodable bodies, or `null` when the
     * URL is not allowed, the redirect is unusable or the fetch fails.
     *
     * Call off the main thread.
     */
    internal fun fetchInjectedDocument(
        url: String,
        headers: Map<String, String>?,
        isAllowedUrl: (String) -> Boolean = { isInjectableDocumentUrl(it) },
        cookies: CookieSink = AndroidCookieSink,
    ): InjectedDocument? {
        // The allow check runs before any connection is opened; by default it is the HTTPS host
        // allowlist.
        if (!isAllowedUrl(url)) return null

        var connection: HttpURLConnection? = null
        // Set only on the streaming path, where DisconnectingInputStream takes over the
        // disconnect; on every other exit, exceptions included, the finally block disconnects.
        var keepOpenForReader = false
        return try {
            connection = openDocumentConnection(url, headers, cookies)
            // Reading responseCode sends the request and waits for the status line.
            val statusCode = connection.responseCode
            // Set-Cookie values are saved before the redirect check, so cookies set by a
            // redirecting response are in the WebView's store before the bounce page sends the
            // view on.
            cookies.saveFromResponse(url, setCookieValues(connection))

            // A Location that is missing or resolves to a non-HTTP(S) URL makes resolveRedirect
            // return null, and the fetch then returns null.
            if (statusCode in REDIRECT_CODES) {
                val target = resolveRedirect(url, connection.getHeaderField("Location"))
                    ?: return null
                // Answer the redirect with a page that sends the WebView on to the target itself.
                return bounceDocument(url, target)
            }

            val contentType = connection.contentType
            val action = contentEncodingAction(connection.getHeaderField("Content-Encoding"))
            // For 400 and above the body is in errorStream, so error pages are still delivered;
            // when errorStream is null, inputStream is tried, and if that throws the stream is
            // null and the body becomes empty.
            val rawStream = try {
                if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    connection.errorStream ?: connection.inputStream
                } else {
                    connection.inputStream
                }
            } catch (_: Exception) {
                null
            }
            // A missing stream becomes an empty one, which reads as a complete zero-byte body.
            val decodedStream = decodeContent(rawStream, action) ?: ByteArrayInputStream(ByteArray(0))
            val read = readAtMost(decodedStream, MAX_HTML_BYTES)
            // Content-Encoding is kept only for PASSTHROUGH, whose body is still encoded; identity
            // and gzip bodies go out decoded, so that header is dropped.
            val responseHeaders = copyResponseHeaders(connection, skipContentEncoding = action != ContentEncodingAction.PASSTHROUGH)
            // A blank status message becomes "OK" for 2xx and "Error" otherwise, since the
            // response reason must not be empty.
            val statusMessage = connection.responseMessage?.takeIf { it.isNotBlank() } ?: if (statusCode in 200..299) "OK" else "Error"
            // Oversized or undecodable bodies go out unmodified, labelled only with the
            // Content-Type charset so the WebView can detect any other. The bytes already read are
            // replayed ahead of the live stream, and the connection stays open until the reader
            // closes it through DisconnectingInputStream.
            if (!read.complete || action == ContentEncodingAction.PASSTHROUGH) {
                keepOpenForReader = true
                // body keeps the buffered bytes for readers of html, while data carries the full
                // stream that openBody hands to the WebView.
                return InjectedDocument(
                    url = url,
                    body = read.bytes + read.overflow,
                    charset = charsetFromContentType(contentType)?.name(),
                    mime = mimeOf(contentType),
                    headers = responseHeaders,
                    statusCode = statusCodeForWebResourceResponse(statusCode),
                    reason = statusMessage,
                    data = replayUnread(read, DisconnectingInputStream(decodedStream, connection)),
                )
            }
            // A complete, decoded body goes to buildDocument, which decides between injecting and
            // passing it through.
            return buildDocument(
                url = url,
                statusCode = statusCodeForWebResourceResponse(statusCode),
                reason = statusMessage,
                contentType = contentType,
                bytes = read.bytes,
                analyze = true,
                headers = responseHeaders,
            )
        } catch (_: Exception) {
            // Any failure, including a timeout or a bad gzip header, gives null, so no replacement
            // response is produced.
            null
        } finally {
            if (!keepOpenForReader) connection?.disconnect()
        }
    }

    /**
     * Injects into a complete 2xx body whose charset is known and that is HTML by MIME type or content.
     * Anything else is passed on byte-identical, labelled with the detected charset, else the Content-Type
     * charset, else the BOM, else UTF-8 when strictly valid, else ISO-8859-1.
     */
    private fun buildDocument(
        url: String,
        statusCode: Int,
        reason: String,
        contentType: String?,
        bytes: ByteArray,
        analyze: Boolean,
        headers: Map<String, String>,
    ): InjectedDocument {
        val mime = mimeOf(contentType)
        // With no explicit encoding, the order is Content-Type, BOM, meta tag, then UTF-8 only
        // when the bytes are valid UTF-8 and look like HTML.
        val charset = resolveHtmlCharset(null, contentType, bytes)

        // Non-2xx pages are never injected, even when they are HTML.
        if (analyze && statusCode in 200..299 && charset != null &&
            (isHtmlMime(mime) || looksLikeHtml(bytes, charset))
        ) {
            val rebuilt = injectIntoHtml(String(bytes, charset)).toByteArray(charset)
            return InjectedDocument(url, rebuilt, charset.name(), mime, headers, statusCode, reason)
        }

        // When charset is null, resolveHtmlCharset has already found nothing in Content-Type or
        // the BOM, so the label comes down to UTF-8 for strictly valid UTF-8 bytes and ISO-8859-1
        // for anything else.
        val passthroughCharset = charset
            ?: charsetFromContentType(contentType)
            ?: charsetFromBom(bytes)
            ?: if (isValidUtf8(bytes)) StandardCharsets.UTF_8 else StandardCharsets.ISO_8859_1
        return InjectedDocument(url, bytes, passthroughCharset.name(), mime, headers, statusCode, reason)
    }

    /** Same origin, path and query; fragments are ignored. */
    internal fun isSameDocumentUrl(left: String?, right: String?): Boolean {
        if (left.isNullOrBlank() || right.isNullOrBlank()) return false
        if (left == right) return true
        return try {
            val source = URI(left)
            val target = URI(right)
            isSameOrigin(left, right) &&
                source.path.orEmpty() == target.path.orEmpty() &&
                source.query.orEmpty() == target.query.orEmpty()
        } catch (_: Exception) {
            false
        }
    }

    internal fun isSameOrigin(left: String?, right: String?): Boolean {
        if (left.isNullOrBlank() || right.isNullOrBlank()) return false
        return try {
            val source = URI(left)
            val target = URI(right)
            effectiveScheme(source) == effectiveScheme(target) &&
                source.host.orEmpty().lowercase(Locale.US) == target.host.orEmpty().lowercase(Locale.US) &&
                effectivePort(source) == effectivePort(target)
        } catch (_: Exception) {
            false
        }
    }

    private fun effectiveScheme(uri: URI): String = uri.scheme.orEmpty().lowercase(Locale.US)

    private fun effectivePort(uri: URI): Int {
        // java.net.URI reports an absent port as -1; schemes other than http and https with no
        // port compare as -1.
        if (uri.port != -1) return uri.port
        return when (effectiveScheme(uri)) {
            "https" -> 443
            "http" -> 80
            else -> -1
        }
    }

    /**
     * This is a substring test, so "text/html; charset=utf-8" and "application/xhtml+xml" both
     * qualify.
     */
    private fun isHtmlMime(mime: String?): Boolean {
        val value = mime?.lowercase(Locale.US) ?: return false
        return "text/html" in value || "application/xhtml" in value
    }

    /**
     * Only the first 256 bytes are decoded with the candidate charset; leading whitespace is
     * skipped, but a comment before the doctype makes this return false.
     */
    private fun looksLikeHtml(bytes: ByteArray, charset: Charset): Boolean {
        val preview = String(bytes, 0, minOf(bytes.size, 256), charset).trimStart().lowercase(Locale.US)
        return preview.startsWith("<!doctype html") || preview.startsWith("<html") || preview.startsWith("<head")
    }

    /**
     * Charset for injecting into an HTML body: explicit encoding, Content-Type, BOM, `<meta>`, then UTF-8
     * only when the bytes are valid UTF-8 and look like HTML; null when unknown.
     */
    internal fun resolveHtmlCharset(encoding: String?, contentType: String?, bytes: ByteArray): Charset? {
        // With no header, no BOM and no meta tag, a valid UTF-8 body starting "<!doctype html"
        // gives UTF-8, while the same body with a lone 0xE9 byte gives null, and
        // injectIntoResponse then passes it through unchanged.
        charsetFromName(encoding)?.let { return it }
        charsetFromContentType(contentType)?.let { return it }
        charsetFromBom(bytes)?.let { return it }
        charsetFromMeta(bytes)?.let { return it }
        if (isValidUtf8(bytes) && looksLikeHtml(bytes, StandardCharsets.UTF_8)) return StandardCharsets.UTF_8
        return null
    }

    private fun charsetFromContentType(contentType: String?): Charset? {
        contentType ?: return null
        // The first charset= parameter decides; `text/html; charset="Shift_JIS"` yields Shift_JIS,
        // and an unknown name returns null without trying later parameters.
        for (part in contentType.split(";")) {
            val trimmed = part.trim()
            if (trimmed.startsWith("charset=", ignoreCase = true)) {
                return charsetFromName(trimmed.substringAfter("=").trim().removeSurrounding("\"").removeSurrounding("'"))
            }
        }
        return null
    }

    /**
     * The three-byte UTF-8 mark is tested before the two-byte UTF-16 marks.
     */
    private fun charsetFromBom(bytes: ByteArray): Charset? = when {
        bytes.size >= 3 && bytes[0] == 0xEF.toByte() && bytes[1] == 0xBB.toByte() && bytes[2] == 0xBF.toByte() -> {
            StandardCharsets.UTF_8
        }

        bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() -> StandardCharsets.UTF_16BE
        bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() -> StandardCharsets.UTF_16LE
        else -> null
    }

    private fun charsetFromMeta(bytes: ByteArray): Charset? {
        // ISO-8859-1 maps every byte to one char, so the regex can scan the ASCII meta tag of any
        // ASCII-compatible encoding without decode errors; only the first 4096 bytes are searched.
        val prefix = String(bytes, 0, minOf(bytes.size, 4096), StandardCharsets.ISO_8859_1)
        val match = META_CHARSET.find(prefix) ?: return null
        val name = match.groupValues[1].ifEmpty { match.groupValues[2] }
        return charsetFromName(name)
    }

    /**
     * Charset.forName throws for illegal or unsupported names; both cases, like a null or blank
     * name, give null.
     */
    private fun charsetFromName(name: String?): Charset? {
        val value = name?.trim().orEmpty()
        if (value.isEmpty()) return null
        return try {
            Charset.forName(value)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * REPORT makes the decoder throw on any malformed or unmappable sequence instead of
     * substituting U+FFFD, which turns the result into false; an empty array counts as valid.
     */
    private fun isValidUtf8(bytes: ByteArray): Boolean = try {
        StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes))
        true
    } catch (_: Exception) {
        false
    }

    /** Inserts the clock script after the opening `<head>` tag, else after `<html>`, else at the start. */
    internal fun injectIntoHtml(html: String): String {
        // `<html><head><title>` becomes `<html><head>` + tag + `<title>`; with only `<html
        // lang=en>` the tag follows that tag, and a fragment without either tag gets it prepended.
        val scan = scanHtml(html)
        // An existing clock script tag leaves the HTML untouched, so injecting twice changes
        // nothing.
        if (scan.alreadyInjected) return html
        val insertion = when {
            scan.headTagEnd >= 0 -> scan.headTagEnd
            scan.htmlTagEnd >= 0 -> scan.htmlTagEnd
            else -> 0
        }
        return html.substring(0, insertion) + CLOCK_SCRIPT_TAG + html.substring(insertion)
    }

    /**
     * Both offsets point just past the tag's `>`, and -1 means the tag was not seen.
     */
    private data class HtmlScan(
        val headTagEnd: Int,
        val htmlTagEnd: Int,
        val alreadyInjected: Boolean,
    )

    /**
     * Minimal tag scanner: finds the ends of the first `<head>` and `<html>` opening tags, skips comments,
     * declarations and raw-text elements, and notes an existing clock `<script src>`.
     */
    private fun scanHtml(html: String): HtmlScan {
        var headTagEnd = -1
        var htmlTagEnd = -1
        var alreadyInjected = false
        var i = 0
        val n = html.length
        while (i < n) {
            if (html[i] != '<') {
                i++
                continue
            }
            // Comments are skipped so tags inside them don't count; an unterminated comment ends
            // the scan.
            if (html.startsWith("<!--", i)) {
                val end = html.indexOf("-->", i + 4)
                i = if (end < 0) n else end + 3
                continue
            }
            if (html.startsWith("<![CDATA[", i, ignoreCase = true)) {
                val end = html.indexOf("]]>", i + 9)
                i = if (end < 0) n else end + 3
                continue
            }
            // Doctypes, other `<!` declarations and `<?` instructions are skipped up to their
            // closing `>`.
            if (html.startsWith("<!", i) || html.startsWith("<?", i)) {
                val end = findTagClose(html, i + 2)
                i = if (end < 0) n else end + 1
                continue
            }
            val closing = i + 1 < n && html[i + 1] == '/'
            val nameStart = if (closing) i + 2 else i + 1
            val nameEnd = skipTagName(html, nameStart)
            // A `<` not followed by a tag name, as in "a < b", is treated as text.
            if (nameEnd <= nameStart) {
                i += 1
                continue
            }
            val name = html.substring(nameStart, nameEnd).lowercase(Locale.US)
            val close = findTagClose(html, nameEnd)
            // An unterminated tag ends the scan; offsets found before it are kept.
            if (close < 0) break
            val afterTag = close + 1
            // Closing tags carry nothing the scan needs, so they are stepped over.
            if (closing) {
                i = afterTag
                continue
            }
            // selfClosing only checks for a `/` right before the `>`; a self-closed raw-text tag
            // has no body to skip.
            val selfClosing = close > i && html[close - 1] == '/'
            when (name) {
                "script" -> {
                    // Every script tag's attributes are checked; its body is then skipped so a
                    // `<head>` inside a JavaScript string isn't taken for a tag.
                    if (scriptSrcIsClock(html, nameEnd, close)) alreadyInjected = true
                    i = if (selfClosing) afterTag else skipRawTextEnd(html, afterTag, "script")
                }

                "head" -> {
                    // Only the first `<head>` counts; names are lowercased, so `<HEAD>` matches
                    // too.
                    if (headTagEnd < 0) headTagEnd = afterTag
                    i = afterTag
                }

                "html" -> {
                    if (htmlTagEnd < 0) htmlTagEnd = afterTag
                    i = afterTag
                }

                "textarea", "style", "title", "noscript" -> {
                    // These elements hold text that may contain `<`, so everything up to their
                    // closing tag is skipped.
                    i = if (selfClosing) afterTag else skipRawTextEnd(html, afterTag, name)
                }

                else -> i = afterTag
            }
        }
        return HtmlScan(headTagEnd, htmlTagEnd, alreadyInjected)
    }

    /**
     * A name is letters, digits, '-' and ':'; returning from unchanged means no name, which
     * scanHtml treats as text.
     */
    private fun skipTagName(html: String, from: Int): Int {
        var i = from
        while (i < html.length && (html[i].isLetterOrDigit() || html[i] == '-' || html[i] == ':')) i++
        return i
    }

    /** Index of the `>` closing the tag that starts after `from`, honoring quoted attribute values. */
    private fun findTagClose(html: String, from: Int): Int {
        // A `>` inside quotes doesn't close the tag, so for `<meta content="a>b">` this returns
        // the last `>`; an unclosed quote gives -1.
        var quote: Char? = null
        var i = from
        while (i < html.length) {
            val c = html[i]
            if (quote != null) {
                if (c == quote) quote = null
            } else if (c == '"' || c == '\'') {
                quote = c
            } else if (c == '>') {
                return i
            }
            i += 1
        }
        return -1
    }

    /** Index just past the `>` of the raw-text element's closing tag, or the end of the input. */
    private fun skipRawTextEnd(html: String, from: Int, tag: String): Int {
        // The closing tag must be followed by `>`, whitespace or end of input, so "</scripts"
        // doesn't end a script; the search ignores case.
        val needle = "</$tag"
        var i = from
        while (i < html.length) {
            val found = html.indexOf(needle, i, ignoreCase = true)
            if (found < 0) return html.length
            val tail = found + needle.length
            if (tail >= html.length || html[tail] == '>' || html[tail].isWhitespace()) {
                val end = findTagClose(html, tail)
                return if (end < 0) html.length else end + 1
            }
            i = tail
        }
        return html.length
    }

    /**
     * from..to is the attribute text between the tag name and its `>`.
     */
    private fun scriptSrcIsClock(html: String, from: Int, to: Int): Boolean {
        if (from >= to) return false
        val attributes = html.substring(from, to)
        val match = SRC_ATTR.find(attributes) ?: return false
        val value = match.groupValues[1].ifEmpty { match.groupValues[2].ifEmpty { match.groupValues[3] } }
        return clockSrcPath(value) == CLOCK_JS_PATH
    }

    /**
     * A relative src is resolved against a fixed https origin so URI yields a rooted path:
     * "__tapsdk_web_clock__.js" becomes CLOCK_JS_PATH and counts as already injected; if parsing
     * fails, the query and fragment are cut off by hand.
     */
    private fun clockSrcPath(src: String): String? {
        val value = src.trim()
        if (value.isEmpty()) return null
        return try {
            val uri = if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("/")) {
                URI(value)
            } else {
                URI("https://local.invalid/$value")
            }
            uri.path
        } catch (_: Exception) {
            value.substringBefore('?').substringBefore('#')
        }
    }

    /**
     * tapTimeMillis is inlined as a number literal. now() asks the native interface on the first
     * call and whenever 250 ms of performance.now() have passed since the last sync, and otherwise
     * extrapolates: synced at p=1000 to T, a call at p=1100 returns T+100 without a native call.
     * TapDate passes constructor arguments straight to the saved Date, returns a string when
     * called without new, and shares the native prototype, so instanceof Date still holds; every
     * error is swallowed so page scripts keep running.
     */
    internal fun webClockPatchScript(tapTimeMillis: Long = TapTime.currentTimeInMillis): String =
        """
            (function(){
              try {
                var tapTime = $tapTimeMillis;
                var originPerf = (typeof performance !== "undefined" && performance.now) ? performance.now() : 0;
                window.__TAPSDK_WEB_CLOCK__ = {
                  tapTime: tapTime,
                  originPerf: originPerf,
                  nativeSynced: false
                };
                if (window.__TAPSDK_WEB_CLOCK_PATCHED__) return;
                window.__TAPSDK_WEB_CLOCK_PATCHED__ = true;
                var NativeDate = Date;
                function now() {
                  var state = window.__TAPSDK_WEB_CLOCK__;
                  var p = (typeof performance !== "undefined" && performance.now) ? performance.now() : 0;
                  try {
                    if (window.TapSDKTime && window.TapSDKTime.now) {
                      if (!state.nativeSynced || (p - state.originPerf) > 250) {
                        var nativeNow = Number(window.TapSDKTime.now());
                        if (!isNaN(nativeNow)) {
                          state.tapTime = nativeNow;
                          state.originPerf = p;
                          state.nativeSynced = true;
                          return nativeNow;
                        }
                      }
                    }
                  } catch (e) {}
                  return state.tapTime + (p - state.originPerf);
                }
                function TapDate(a, b, c, d, e, f, g) {
                  var date;
                  if (this instanceof TapDate || this instanceof NativeDate) {
                    switch (arguments.length) {
                      case 0: date = new NativeDate(now()); break;
                      case 1: date = new NativeDate(a); break;
                      case 2: date = new NativeDate(a, b); break;
                      case 3: date = new NativeDate(a, b, c); break;
                      case 4: date = new NativeDate(a, b, c, d); break;
                      case 5: date = new NativeDate(a, b, c, d, e); break;
                      case 6: date = new NativeDate(a, b, c, d, e, f); break;
                      default: date = new NativeDate(a, b, c, d, e, f, g);
                    }
                    return date;
                  }
                  return (new NativeDate(now())).toString();
                }
                TapDate.now = now;
                TapDate.parse = NativeDate.parse;
                TapDate.UTC = NativeDate.UTC;
                TapDate.prototype = NativeDate.prototype;
                Date = TapDate;
              } catch (e) {}
            })();
        """.trimIndent()

    /**
     * getCookie supplies the Cookie request header, and saveFromResponse receives every non-blank
     * Set-Cookie value after each response, redirects included.
     */
    internal interface CookieSink {
        fun getCookie(url: String): String?
        fun saveFromResponse(url: String, setCookies: List<String>)
    }

    internal object AndroidCookieSink : CookieSink {
        /**
         * Any Throwable, not only exceptions, becomes null, so the fetch goes on without a Cookie
         * header.
         */
        override fun getCookie(url: String): String? = try {
            CookieManager.getInstance().getCookie(url)
        } catch (_: Throwable) {
            null
        }

        override fun saveFromResponse(url: String, setCookies: List<String>) {
            // With no cookies, CookieManager is never touched.
            if (setCookies.isEmpty()) return
            try {
                val cookieManager = CookieManager.getInstance()
                for (setCookie in setCookies) cookieManager.setCookie(url, setCookie)
                // flush writes the new cookies to persistent storage, not only to the in-memory
                // store.
                cookieManager.flush()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * data is non-null only for streamed passthrough documents; body then holds just the buffered
     * part, while for every other document it is the whole body.
     */
    internal data class InjectedDocument(
        val url: String,
        val body: ByteArray,
        val charset: String?,
        val mime: String = "text/html",
        val headers: Map<String, String> = emptyMap(),
        val statusCode: Int = 200,
        val reason: String = "OK",
        val data: InputStream? = null,
    ) {
        /**
         * A missing or unknown charset name decodes as ISO-8859-1, which accepts any bytes.
         */
        val html: String
            get() = String(body, charsetFromName(charset) ?: StandardCharsets.ISO_8859_1)

        /**
         * Header lookup ignores case and returns the first match.
         */
        fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
        /**
         * A streamed data source can be read only once; without one, each call opens a fresh
         * stream over body.
         */
        fun openBody(): InputStream = data ?: ByteArrayInputStream(body)
        /**
         * A Content-Type header is added only when none exists, with the charset appended when one
         * is known, e.g. "text/html; charset=UTF-8".
         */
        fun toResponse(): WebResourceResponse {
            val docHeaders = LinkedHashMap(headers)
            if (docHeaders.keys.none { it.equals("Content-Type", ignoreCase = true) }) {
                docHeaders["Content-Type"] = if (charset == null) mime else "$mime; charset=$charset"
            }
            return webResponse(mime, charset, statusCode, reason, docHeaders, openBody())
        }
    }

    /**
     * IDENTITY means no encoding or only "identity", DECODE_GZIP exactly one gzip token, and
     * PASSTHROUGH any other encoding or chain the body can't be injected into.
     */
    internal enum class ContentEncodingAction {
        IDENTITY,
        DECODE_GZIP,
        PASSTHROUGH,
    }

    private fun openDocumentConnection(
        url: String,
        requestHeaders: Map<String, String>?,
        cookieSink: CookieSink,
    ): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
        // Redirects are not followed, so each hop's Set-Cookie and Location are seen here and the
        // WebView reaches the target through the bounce page.
        instanceFollowRedirects = false
        connectTimeout = CONNECT_TIMEOUT_MS
        readTimeout = READ_TIMEOUT_MS
        requestMethod = "GET"
        useCaches = false
        // The caller's Accept-Encoding and Cookie are dropped: encoding is forced to identity, and
        // cookies come from the sink.
        requestHeaders?.forEach { (field, value) ->
            if (!field.equals("Accept-Encoding", ignoreCase = true) && !field.equals("Cookie", ignoreCase = true)) {
                setRequestProperty(field, value)
            }
        }
        // Ask for an unencoded body so it can be injected.
        setRequestProperty("Accept-Encoding", "identity")
        // Cookies are read for the exact URL being fetched; a blank cookie string adds no header.
        cookieSink.getCookie(url)?.takeIf { it.isNotBlank() }?.let { setRequestProperty("Cookie", it) }
    }

    /**
     * Multi-valued headers are joined with ", "; the null key, which HttpURLConnection uses for
     * the status line, is skipped.
     */
    private fun copyResponseHeaders(
        connection: HttpURLConnection,
        skipContentEncoding: Boolean,
    ): Map<String, String> {
        val result = linkedMapOf<String, String>()
        connection.headerFields?.forEach { (name, values) ->
            if (name.isNullOrBlank() || values.isNullOrEmpty() || isSkippedResponseHeader(name, skipContentEncoding)) return@forEach
            result[name] = values.joinToString(", ")
        }
        return result
    }

    /**
     * Set-Cookie is dropped because it is already stored through the sink; length and connection
     * headers are dropped because the body is rebuilt or re-streamed.
     */
    private fun isSkippedResponseHeader(name: String, skipContentEncoding: Boolean): Boolean = when (name.lowercase(Locale.US)) {
        "set-cookie",
        "set-cookie2",
        "content-length",
        "transfer-encoding",
        "connection",
        "keep-alive",
        "proxy-connection",
        -> {
            true
        }

        "content-encoding" -> skipContentEncoding

        else -> false
    }

    /**
     * Values are collected from every key that matches without case, since header casing differs
     * between servers.
     */
    private fun setCookieValues(connection: HttpURLConnection): List<String> = connection.headerFields
        ?.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }
        ?.values
        ?.flatten()
        .orEmpty()
        .filter(String::isNotBlank)

    /**
     * "gzip" gives DECODE_GZIP, "identity, identity" IDENTITY, and "gzip, br" or "br" PASSTHROUGH;
     * the server may encode even though identity was requested.
     */
    internal fun contentEncodingAction(contentEncoding: String?): ContentEncodingAction {
        val encodings = contentEncoding.orEmpty().split(',').map { it.trim().lowercase(Locale.US) }.filter(String::isNotEmpty)
        if (encodings.isEmpty() || encodings.all { it == "identity" }) return ContentEncodingAction.IDENTITY
        return when (encodings.singleOrNull()) {
            "gzip", "x-gzip" -> ContentEncodingAction.DECODE_GZIP
            else -> ContentEncodingAction.PASSTHROUGH
        }
    }

    /**
     * WebResourceResponse accepts only 100–299 and 400–599, so 42 becomes 100, 700 becomes 599 and
     * 302 becomes 200.
     */
    internal fun statusCodeForWebResourceResponse(statusCode: Int): Int {
        val validStatus = statusCode.coerceIn(100, 599)
        return if (validStatus in 300..399) 200 else validStatus
    }

    /**
     * GZIPInputStream reads the gzip header in its constructor, so a body that isn't gzip throws
     * here and fetchInjectedDocument returns null.
     */
    private fun decodeContent(stream: InputStream?, action: ContentEncodingAction): InputStream? = when {
        stream == null -> null
        action == ContentEncodingAction.DECODE_GZIP -> GZIPInputStream(stream)
        else -> stream
    }

    /**
     * Ties the connection's lifetime to the reader: closing the body disconnects, and the finally
     * disconnects even if closing the inner stream throws.
     */
    private class DisconnectingInputStream(
        input: InputStream,
        private val connection: HttpURLConnection,
    ) : FilterInputStream(input) {
        override fun close() {
            try {
                super.close()
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * Parameters are stripped, so "text/html; charset=utf-8" gives "text/html"; a missing or blank
     * type defaults to text/html.
     */
    private fun mimeOf(contentType: String?): String {
        if (contentType.isNullOrBlank()) return "text/html"
        return contentType.split(";")[0].trim().ifBlank { "text/html" }
    }

    /** Resolves [location] against [current]; returns null unless the result is an HTTP(S) URL. */
    internal fun resolveRedirect(current: String, location: String?): String? {
        if (location.isNullOrBlank()) return null
        val resolved = try {
            URL(URL(current), location.trim()).toString()
        } catch (_: Exception) {
            return null
        }
        val scheme = resolved.substringBefore("://", missingDelimiterValue = "").lowercase(Locale.US)
        return resolved.takeIf { scheme == "http" || scheme == "https" }
    }

    /** HTML page that sends the WebView on to [target] through a meta refresh and a script. */
    internal fun redirectBounceHtml(target: String): String {
        // The target is escaped separately for each context it lands in: once as a JavaScript
        // string literal and once as an HTML attribute value.
        val script = jsStringLiteral(target)
        val meta = htmlAttribute(target)
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            .plus("<meta http-equiv=\"refresh\" content=\"0;url=$meta\">")
            .plus("<script>location.replace($script);</script></head><body></body></html>")
    }

    /**
     * url stays the original request URL, and status stays 200 because WebResourceResponse can't
     * carry a 3xx; the meta refresh and script then make the WebView request the target itself.
     */
    private fun bounceDocument(from: String, to: String): InjectedDocument = InjectedDocument(
        url = from,
        body = redirectBounceHtml(to).toByteArray(StandardCharsets.UTF_8),
        charset = StandardCharsets.UTF_8.name(),
        mime = "text/html",
        headers = mapOf(
            "Content-Type" to "text/html; charset=utf-8",
            "Cache-Control" to "no-store",
        ),
    )

    private fun jsStringLiteral(value: String): String = buildString {
        append('"')
        value.forEach { character ->
            when (character) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\'' -> append("\\'")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\u2028' -> append("\\u2028")
                '\u2029' -> append("\\u2029")
                '<' -> append("\\u003c")
                '>' -> append("\\u003e")
                '&' -> append("\\u0026")
                else -> if (character.code < 0x20) {
                    append("\\u").append(character.code.toString(16).padStart(4, '0'))
                } else {
                    append(character)
                }
            }
        }
        append('"')
    }

    /**
     * `&` is replaced first so the entities added afterwards are not escaped again: a&b"c becomes
     * a&amp;b&quot;c.
     */
    private fun htmlAttribute(value: String): String = value
        .replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("'", "&#39;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")

    /**
     * 2 MiB (2,097,152 bytes) is the most that injectIntoResponse and fetchInjectedDocument buffer
     * for injection; larger bodies are streamed unchanged.
     */
    const val MAX_HTML_BYTES: Int = 2 * 1024 * 1024
}
