package com.mivomex.kikoplay.data.local.entity

import androidx.room.Entity

/**
 * An episode cached (or being cached) for offline play, from the server at serverAddress
 * ("host:port"). localPath is the downloaded file once state is COMPLETED.
 */
@Entity(tableName = "cache_tasks", primaryKeys = ["mediaId", "serverAddress"])
data class CacheTaskEntity(
    val mediaId: String,
    val serverAddress: String,
    val title: String,
    val animeTitle: String? = null,
    val danmuPool: String? = null,
    val localPath: String? = null,
    val state: Int = STATE_QUEUED,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val createdAt: Long = System.currentTimeMillis()
) {
    companion object {
        const val STATE_QUEUED = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_PAUSED = 2
        const val STATE_COMPLETED = 3
        const val STATE_FAILED = 4
    }
}
