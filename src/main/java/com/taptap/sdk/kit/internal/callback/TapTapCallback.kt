package com.taptap.sdk.kit.internal.callback

import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * Outcome of an SDK request: exactly one of the two is called.
 */
interface TapTapCallback<T> {
    fun onSuccess(result: T)
    fun onFail(exception: TapTapException)
}
