package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

/**
 * A source of a danmaku pool. delay is in ms and added to every comment of the source; timeline
 * is "startMs,shiftMs;startMs,shiftMs..." and each entry shifts the comments at or after its
 * start by its shift.
 */
@Serializable
data class DanmakuSourceInfo(
    val id: Int,
    val name: String,
    val delay: Long = 0,
    val timeline: String = ""
)
