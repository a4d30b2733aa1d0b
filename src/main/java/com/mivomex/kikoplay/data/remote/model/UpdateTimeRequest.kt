/*
 * Serializable request body for a media item's play time and state, with an optional preview that
 * defaults to null.
 */
package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTimeRequest(
    val mediaId: String,
    val playTime: Double,
    val playTimeState: Int,
    val preview: String? = null
)
