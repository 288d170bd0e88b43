package com.taptap.sdk.common.network.throwable

/**
 * Error names a service answers with in its "error" field.
 */
enum class ApiErr(val err: String) {
    INVALID_CLIENT("invalid_client"),
    INVALID_REQUEST("invalid_request"),
    UNKNOWN("unknown");

    companion object {
        fun of(err: String?): ApiErr = entries.firstOrNull { it.err == err } ?: UNKNOWN
    }
}
