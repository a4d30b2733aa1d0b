package com.mivomex.kikoplay.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One watched episode, the latest play of it. playbackServer is "host:port" of the server it was
 * played from (null for a local file); thumbnail is a small JPEG of the last frame shown.
 */
@Entity(tableName = "watch_history")
data class WatchHistoryEntity(
    @PrimaryKey val mediaId: String,
    val title: String,
    val animeTitle: String? = null,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    /** 0 unplayed, 1 partly played, 2 finished */
    val playTimeState: Int = 0,
    /** 0 remote, 1 local file, 2 cached copy */
    val sourceType: Int = 0,
    val isCached: Boolean = false,
    val mediaUrl: String? = null,
    val localPath: String? = null,
    val thumbnail: ByteArray? = null,
    val danmuPool: String? = null,
    val playbackServer: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
