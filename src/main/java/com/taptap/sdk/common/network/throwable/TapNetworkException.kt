package com.taptap.sdk.common.network.throwable

import com.taptap.sdk.kit.internal.exception.TapTapException

/** An error answer of a service: its error name and the message it sent, if any. */
data class ServerErr(val apiErr: ApiErr, val msg: String?)

/**
 * A service answered with an error.
 */
class TapNetworkException(val err: ServerErr) : TapTapException(err.msg ?: err.apiErr.err)
