package com.taptap.sdk.kit.internal

import android.content.Context

/**
 * Holds the application context the SDK parts work with. Set by the rep part's init.
 */
object TapTapKit {

    @Volatile
    private var context: Context? = null

    internal fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun getContext(): Context = context ?: throw IllegalStateException("TapTapKit is not initialized")
}
