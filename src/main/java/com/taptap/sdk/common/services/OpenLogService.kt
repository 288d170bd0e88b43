package com.taptap.sdk.common.services

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

/**
 * Open-log service; resolved through ServiceManagerComponent.
 */
interface OpenLogService {
    /** Business-log channel for [module] at [version], or null when none can be made. */
    fun create(module: String, version: String): ITapOpenlog?
}
