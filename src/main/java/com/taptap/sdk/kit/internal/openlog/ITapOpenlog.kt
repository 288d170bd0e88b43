package com.taptap.sdk.kit.internal.openlog

/**
 * Business-log channel of one SDK module.
 */
interface ITapOpenlog {
    fun reportBusinessLog(action: String, properties: Map<String, String>)
}
