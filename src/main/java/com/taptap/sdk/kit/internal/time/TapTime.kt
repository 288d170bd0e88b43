package com.taptap.sdk.kit.internal.time

/**
 * The SDK's wall-clock time, the time web pages get through TapWebClock.
 */
object TapTime {
    val currentTimeInMillis: Long
        get() = System.currentTimeMillis()
}
