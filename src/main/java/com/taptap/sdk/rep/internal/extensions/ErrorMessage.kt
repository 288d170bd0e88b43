package com.taptap.sdk.rep.internal.extensions

import com.taptap.sdk.common.network.throwable.TapNetworkException

/**
 * The message the service sent with its error, else [default].
 */
internal fun TapNetworkException.getErrorMessage(default: String): String =
    err.msg?.takeIf { it.isNotBlank() } ?: default
