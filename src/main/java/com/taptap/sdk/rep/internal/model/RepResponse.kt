package com.taptap.sdk.rep.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of the link service: the app scheme link, the web link and the ch_src prefix.
 */
@Serializable
internal data class RepResponse(
    val uri: String = "",
    val url: String = "",
    @SerialName("ch_src_prefix")
    val chSrcPrefix: String = "",
)
