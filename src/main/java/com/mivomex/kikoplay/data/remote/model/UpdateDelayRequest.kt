/*
 * Serializable request body carrying a danmu pool identifier, a delay and a source value.
 */
package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDelayRequest(
    val danmuPool: String,
    val delay: Long,
    val source: Int
)
