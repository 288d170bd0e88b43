/*
 * Builds business log events for the rep module and sends them through an open-log reporter. Each
 * public track method puts func_name, plus session_id and caller fields where it has them, into a
 * string map. It encodes that map as JSON with TapJson and passes it to reportBizLog under the
 * action init, start, success or fail. A failed encoding is logged and replaced by fixed
 * placeholder text, so a report is still sent. The reporter is created lazily from the injected
 * OpenLogService on first report, and when it is null events only reach the local log.
 */
package com.taptap.sdk.rep.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.rep.BuildConfig
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.encodeToString

internal object RepTracker {

    val openLogService by ServiceManagerComponent.inject<OpenLogService>()

    /**
     * Created on first use; if create returns null, each later report writes only the local log
     * line.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.create("rep", BuildConfig.CORE_VERSION)
    }

    @JvmStatic
    fun trackInit() {
        val argsMap = mutableMapOf(
            "func_name" to "init"
        )
        // Any exception during encoding is logged and turned into null, which the report below
        // replaces with the placeholder text.
        val argsJsonString = try {
            TapJson.json.encodeToString(argsMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "init", mapOf(
                "args" to (argsJsonString ?: "json convert error")
            )
        )
    }

    @JvmStatic
    fun trackStart(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
    ) {
        val argsMap = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        // Params are put after the fixed keys, so a params entry named func_name or session_id
        // overwrites them.
        argsMap.putAll(params)
        val argsJsonString = try {
            TapJson.json.encodeToString(argsMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "start", mapOf(
                "args" to (argsJsonString ?: "json convert error")
            )
        )
    }

    @JvmStatic
    fun trackSuccess(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
    ) {
        val argsMap = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        argsMap.putAll(params)
        val argsJsonString = try {
            TapJson.json.encodeToString(argsMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "success", mapOf(
                "args" to (argsJsonString ?: "json convert error")
            )
        )
    }

    @JvmStatic
    fun trackFail(
        funcName: String,
        sessionId: String,
        params: Map<String, String> = mapOf(),
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) {
        val argsMap = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        argsMap.putAll(params)
        // Error fields go in after params, so they override same-named params entries; a null
        // errorCode or errorMessage leaves its key out, and errorCode 100003 is stored as
        // "100003".
        errorCode?.let {
            argsMap["error_code"] = it.toString()
        }
        errorMessage?.let {
            argsMap["error_msg"] = it
        }
        val argsJsonString = try {
            TapJson.json.encodeToString(argsMap)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "fail", mapOf(
                "args" to (argsJsonString ?: "json convert error")
            )
        )
    }

    private fun reportBizLog(
        action: String,
        paramMap: Map<String, String> = mapOf(),
    ) {
        TapLogger.logi("TapRepLog", "reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(action = action, properties = paramMap)
    }
}
