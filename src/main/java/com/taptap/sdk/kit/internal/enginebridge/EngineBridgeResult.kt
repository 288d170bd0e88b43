package com.taptap.sdk.kit.internal.enginebridge

import kotlinx.serialization.Serializable

/**
 * Result handed to the engine: code 0 for success, else the error code and its message.
 */
@Serializable
data class EngineBridgeResult<T>(
    val code: Int,
    val message: String?,
)
