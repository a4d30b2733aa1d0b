package com.mivomex.kikoplay.data.remote.model

import kotlinx.serialization.Serializable

/**
 * One entry of the server's playlist. A folder has children (possibly empty) and no mediaId; a
 * media item has a mediaId, its danmaku pool, and its play time in seconds with its play state
 * (0 unplayed, 1 partly played, 2 finished).
 */
@Serializable
data class PlaylistNode(
    val title: String,
    val mediaId: String? = null,
    val animeTitle: String? = null,
    val danmuPool: String? = null,
    val playTime: Double? = null,
    val playTimeState: Int? = null,
    val children: List<PlaylistNode>? = null
) {
    val isFolder: Boolean get() = children != null
}
