package com.taptap.sdk.rep

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.rep.internal.RepRequest
import com.taptap.sdk.rep.internal.RepTracker
import com.taptap.sdk.rep.internal.TapRepOpenCallback
import com.taptap.sdk.rep.internal.TapRepResultCallback
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Entry of the rep part: init once, then open rep links through the link service.
 */
object TapTapRep {

    @Volatile
    private var clientId: String = ""

    @Volatile
    private var serverUrl: String = ""

    /** Keeps the context for the SDK parts and the link service's client id and address. */
    @JvmStatic
    fun init(context: Context, clientId: String, serverUrl: String) {
        TapTapKit.init(context)
        this.clientId = clientId
        this.serverUrl = serverUrl
        RepTracker.trackInit()
    }

    /**
     * Asks the link service for [openUrl] off the main thread and opens the answer; [callback]
     * hears the outcome on the main thread.
     */
    @JvmStatic
    fun open(openUrl: String, callback: TapRepResultCallback) {
        val sessionId = UUID.randomUUID().toString()
        RepTracker.trackStart(
            funcName = "open",
            sessionId = sessionId,
            params = mapOf(
                "open_url" to openUrl
            )
        )
        val handler = TapRepOpenCallback(sessionId, openUrl, callback)
        val request = RepRequest(serverUrl, clientId)
        val mainHandler = Handler(Looper.getMainLooper())
        thread(name = "TapRep-open", isDaemon = true) {
            try {
                val response = request.execute(openUrl)
                mainHandler.post { handler.onSuccess(response) }
            } catch (e: TapTapException) {
                mainHandler.post { handler.onFail(e) }
            }
        }
    }
}
