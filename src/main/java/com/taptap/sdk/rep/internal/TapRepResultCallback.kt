package com.taptap.sdk.rep.internal

/**
 * Outcome of TapTapRep.open: exactly one of the two per call.
 */
interface TapRepResultCallback {
    fun onRepSuccess()
    fun onRepFail(errorCode: Int, errorMessage: String)
}
