package com.taptap.sdk.kit.internal

import android.util.Log

/**
 * Log output of the SDK parts, written through android.util.Log.
 */
object TapLogger {

    fun logi(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message ?: throwable?.message ?: "", throwable)
    }
}
