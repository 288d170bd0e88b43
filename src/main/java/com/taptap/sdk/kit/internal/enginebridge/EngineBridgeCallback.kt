package com.taptap.sdk.kit.internal.enginebridge

/**
 * Callback of the game engine: receives each result as a JSON string.
 */
interface EngineBridgeCallback {
    fun onResult(result: String)
}
