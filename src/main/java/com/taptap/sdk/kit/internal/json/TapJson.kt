package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

/**
 * The Json instance the SDK parts encode and decode with. Unknown keys in answers are skipped.
 */
object TapJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
    }
}
