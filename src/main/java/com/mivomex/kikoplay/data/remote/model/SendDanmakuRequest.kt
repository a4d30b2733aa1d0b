package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

/** time in ms; mode 0 scrolling, 1 top, 2 bottom; color as 0xRRGGBB. */
@Serializable
data class SendDanmakuRequest(
    val danmuPool: String,
    val time: Long,
    val text: String,
    val color: Int = 0xFFFFFF,
    val mode: Int = 0
)
