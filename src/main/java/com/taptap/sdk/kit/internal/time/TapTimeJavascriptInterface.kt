package com.taptap.sdk.kit.internal.time

import android.webkit.JavascriptInterface

/**
 * Exposed to page scripts as window.TapSDKTime by TapWebClock.
 */
class TapTimeJavascriptInterface {

    /** Current TapTime in milliseconds, what the clock patch's Date.now() syncs to. */
    @JavascriptInterface
    fun now(): Long = TapTime.currentTimeInMillis
}
