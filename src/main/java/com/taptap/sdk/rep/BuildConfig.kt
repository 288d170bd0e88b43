package com.taptap.sdk.rep

/**
 * Build constants of the rep part.
 */
object BuildConfig {
    const val CORE_VERSION: String = "1.0.0"
}
