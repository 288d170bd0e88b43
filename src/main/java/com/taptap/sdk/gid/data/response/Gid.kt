/*
 * Serializable id record; updatedAt is skipped by serialization and defaults to creation time.
 */
package com.taptap.sdk.gid.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
internal data class Gid(
    val id: String,
    @Transient
    val updatedAt: Long = System.currentTimeMillis(),
)
