/*
 * Models a JSON reply holding undecoded comment arrays and optional text.
 */
package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * A missing local key decodes as null, but comment is required.
 */
@Serializable
data class LocalDanmakuResponse(
    val comment: List<JsonArray>,
    val local: String? = null
)
