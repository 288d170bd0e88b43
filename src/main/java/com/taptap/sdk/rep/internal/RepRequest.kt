/*
 * Fetches the link-service answer for one open url with a blocking GET and turns every outcome
 * into a RepResponse or a TapTapException. TapTapRep.open runs execute on a daemon thread and
 * posts either result to TapRepOpenCallback on the main thread.
 */
package com.taptap.sdk.rep.internal

import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.ServerErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.rep.internal.model.RepResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder

/**
 * Asks the link service at [serverUrl] for the links of an open url. Blocking; call off the main
 * thread.
 */
internal class RepRequest(private val serverUrl: String, private val clientId: String) {

    /**
     * Both fields default to null, so an error body missing either key still decodes.
     */
    @Serializable
    private data class ErrorBody(
        val error: String? = null,
        @SerialName("error_description")
        val errorDescription: String? = null,
    )

    /**
     * The service's answer, or the failure: an invalid_client or invalid_request answer throws
     * TapNetworkException, any other failure a plain TapTapException.
     */
    @Throws(TapTapException::class)
    fun execute(openUrl: String): RepResponse {
        /**
         * Form-encoding turns a url such as a&b=c into a%26b%3Dc, so it stays one parameter.
         */
        val query = "client_id=${encode(clientId)}&url=${encode(openUrl)}"
        var connection: HttpURLConnection? = null
        try {
            // Trailing slashes are trimmed so a server url ending in / gives no doubled slash
            // before PATH.
            connection = (URI("${serverUrl.trimEnd('/')}$PATH?$query").toURL().openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
            }
            val status = connection.responseCode
            if (status in 200..299) {
                val body = connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                return TapJson.json.decodeFromString(RepResponse.serializer(), body)
            }
            val body = connection.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
            // An absent error stream or a non-JSON body leaves error null, and the message then
            // falls back to the HTTP status.
            val error = runCatching { TapJson.json.decodeFromString(ErrorBody.serializer(), body) }.getOrNull()
            val apiErr = ApiErr.of(error?.error)
            if (apiErr == ApiErr.INVALID_CLIENT || apiErr == ApiErr.INVALID_REQUEST) {
                throw TapNetworkException(ServerErr(apiErr, error?.errorDescription))
            }
            throw TapTapException(error?.errorDescription ?: error?.error ?: "link service answered HTTP $status")
        } catch (e: TapTapException) {
            throw e
        } catch (e: Exception) {
            throw TapTapException(e.message ?: e.javaClass.name, e)
        } finally {
            // Runs on every exit, the 2xx return included.
            connection?.disconnect()
        }
    }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val PATH = "/rep/v1/link"
        private const val TIMEOUT_MS = 10_000
    }
}
