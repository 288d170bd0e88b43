/*
 * Handles the result of a rep link request by opening the returned link in a view activity or
 * reporting a coded failure. On success it uses the deep link uri when TapTap is installed and
 * that uri is non-empty, tagging it with a ch_src query built from chSrcPrefix and the session id.
 * Otherwise it falls back to the plain url. Every outcome is tracked through RepTracker with
 * func_name "open", the session id and the original openUrl before the TapRepResultCallback is
 * notified. Failures are reported as code 100002, 100003 or 100004.
 */
package com.taptap.sdk.rep.internal

import android.content.Intent
import android.net.Uri

import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.rep.internal.extensions.getErrorMessage
import com.taptap.sdk.rep.internal.model.RepResponse

internal class TapRepOpenCallback(
    private val sessionId: String,
    private val openUrl: String,
    private val callback: TapRepResultCallback,
) : TapTapCallback<RepResponse> {

    override fun onSuccess(result: RepResponse) {
        // Any exception thrown inside this block, including from parsing or starting the activity,
        // is turned into a 100004 failure below.
        runCatching {
            val uri = if (isTapInstalled() && result.uri.isNotEmpty()) {
                Uri.parse(result.uri)
                    .buildUpon()
                    .appendQueryParameter("ch_src", "${result.chSrcPrefix}-${sessionId}")
                    .build()
            } else {
                Uri.parse(result.url)
            }
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = uri
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK; the context here comes from TapTapKit.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            TapTapKit.getContext().startActivity(intent)
            RepTracker.trackSuccess(
                funcName = "open",
                sessionId = sessionId,
                params = mapOf(
                    "open_url" to openUrl
                )
            )
            // The caller is told of success only after the activity start and the tracking call
            // have returned without throwing.
            callback.onRepSuccess()
        }.onFailure {
            RepTracker.trackFail(
                funcName = "open",
                sessionId = sessionId,
                params = mapOf(
                    "open_url" to openUrl
                ),
                errorCode = 100004,
                errorMessage = "请求rep链接错误"
            )
            callback.onRepFail(
                100004,
                it.message ?: "请求rep链接错误"
            )
        }
    }

    override fun onFail(exception: TapTapException) {
        // Only network exceptions carry an api error code; any other exception goes to 100004 with
        // its own message.
        if (exception is TapNetworkException) {
            // Matched by error code. An invalid client gives 100003, an invalid request gives
            // 100002 and any other error 100004.
            when (exception.err.apiErr.err) {
                ApiErr.INVALID_CLIENT.err -> {
                    RepTracker.trackFail(
                        funcName = "open",
                        sessionId = sessionId,
                        params = mapOf(
                            "open_url" to openUrl
                        ),
                        errorCode = 100003,
                        errorMessage = exception.getErrorMessage("请求rep链接错误，请检查clientId")
                    )
                    callback.onRepFail(
                        100003,
                        exception.getErrorMessage("请求rep链接错误，请检查clientId")
                    )
                }

                ApiErr.INVALID_REQUEST.err -> {
                    RepTracker.trackFail(
                        funcName = "open",
                        sessionId = sessionId,
                        params = mapOf(
                            "open_url" to openUrl
                        ),
                        errorCode = 100002,
                        errorMessage = exception.getErrorMessage("请求rep链接错误，请检查参数")
                    )
                    callback.onRepFail(
                        100002,
                        exception.getErrorMessage("请求rep链接错误，请检查参数")
                    )
                }

                else -> {
                    RepTracker.trackFail(
                        funcName = "open",
                        sessionId = sessionId,
                        params = mapOf(
                            "open_url" to openUrl
                        ),
                        errorCode = 100004,
                        errorMessage = exception.getErrorMessage("请求rep链接错误")
                    )
                    callback.onRepFail(
                        100004,
                        exception.getErrorMessage("请求rep链接错误")
                    )
                }
            }
        } else {
            // The raw exception message is used here, with the generic text as fallback when it is
            // null; the same text goes to the tracker and the callback.
            RepTracker.trackFail(
                funcName = "open",
                sessionId = sessionId,
                params = mapOf(
                    "open_url" to openUrl
                ),
                errorCode = 100004,
                errorMessage = exception.message ?: "请求rep链接错误"
            )
            callback.onRepFail(
                100004,
                exception.message ?: "请求rep链接错误"
            )
        }
    }
}
