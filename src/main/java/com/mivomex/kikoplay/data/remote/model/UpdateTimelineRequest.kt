/*
 * Serializable data class holding the danmuPool and timeline strings and an integer source.
 */
package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTimelineRequest(
    val danmuPool: String,
    val timeline: String,
    val source: Int
)
