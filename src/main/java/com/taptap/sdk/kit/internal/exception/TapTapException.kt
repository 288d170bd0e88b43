package com.taptap.sdk.kit.internal.exception

/**
 * Failure of an SDK request.
 */
open class TapTapException(message: String?, cause: Throwable? = null) : Exception(message, cause)
