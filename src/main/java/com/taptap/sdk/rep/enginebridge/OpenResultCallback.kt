/*
 * Turns the result of a rep open into a JSON string for an engine bridge callback. Success sends
 * code 0 with a null message, and failure sends the given code and message. If encoding fails, the
 * plain text "json convert error" is sent instead, so each outcome calls onResult exactly once.
 */
package com.taptap.sdk.rep.enginebridge

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeResult
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.rep.internal.TapRepResultCallback
import kotlinx.serialization.encodeToString

internal class OpenResultCallback(private val callback: EngineBridgeCallback) : TapRepResultCallback {

    override fun onRepSuccess() {
        TapLogger.logi("BridgeRepService", "open success")
        val result = EngineBridgeResult<String>(0, null)
        val response = encodeResult(result)
        // The fallback text is not JSON, so a receiver that parses the response must handle it.
        this.callback.onResult(response ?: "json convert error")
    }

    override fun onRepFail(errorCode: Int, errorMessage: String) {
        TapLogger.logi("BridgeRepService", "open fail, errorCode=$errorCode, errorMessage=$errorMessage")

        // The failure code and message are passed through unchanged.
        val result = EngineBridgeResult<String>(errorCode, errorMessage)
        val response = encodeResult(result)
        this.callback.onResult(response ?: "json convert error")
    }

    // Serializes the result to JSON; returns null and logs when encoding fails.
    private fun encodeResult(result: EngineBridgeResult<String>): String? {
        return try {
            TapJson.json.encodeToString(result)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
    }
}
