package com.mivomex.kikoplay.ui.navigation

import kotlinx.serialization.Serializable

@Serializable object HomeRoute

@Serializable object LocalVideosRoute

/** initialTab: 0 the running downloads, 1 the completed ones. */
@Serializable
data class CacheManagementRoute(val initialTab: Int = 0)

@Serializable object LanConnectionRoute

@Serializable object WatchHistoryRoute

/**
 * One episode to play. sourceType 0 streams mediaId from the current server, 1 plays the local
 * file at localPath, 2 plays the cached copy at localPath (downloaded from serverAddress).
 */
@Serializable
data class VideoPlayerRoute(
    val mediaId: String,
    val title: String,
    val sourceType: Int = 0,
    val danmuPool: String? = null,
    val animeTitle: String? = null,
    val localPath: String? = null,
    val serverAddress: String? = null,
    val startPositionMs: Long = 0L,
    val initialPlayTimeState: Int = 0,
    val isFullscreen: Boolean = false
)
