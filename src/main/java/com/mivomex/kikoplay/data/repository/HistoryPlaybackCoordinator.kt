package com.mivomex.kikoplay.data.repository

import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import javax.inject.Inject
import javax.inject.Singleton

/** What the player needs to resume a watch-history entry (the fields of VideoPlayerRoute). */
data class HistoryPlaybackTarget(
    val mediaId: String,
    val title: String,
    val sourceType: Int,
    val danmuPool: String?,
    val animeTitle: String?,
    val localPath: String?,
    val serverAddress: String?,
    val startPositionMs: Long,
    val initialPlayTimeState: Int
)

/** Shared by Home and the watch history: a remote entry plays only from the server it came from. */
@Singleton
class HistoryPlaybackCoordinator @Inject constructor(
    private val connectionRepository: ConnectionRepository
) {
    fun targetFor(entry: WatchHistoryEntity) = HistoryPlaybackTarget(
        mediaId = entry.mediaId,
        title = entry.title,
        sourceType = entry.sourceType,
        danmuPool = entry.danmuPool,
        animeTitle = entry.animeTitle,
        localPath = entry.localPath,
        serverAddress = entry.playbackServer,
        startPositionMs = entry.positionMs,
        initialPlayTimeState = entry.playTimeState
    )

    /** Local files and cached copies play anywhere; a remote entry of another server needs a switch. */
    fun needsSwitch(target: HistoryPlaybackTarget): Boolean {
        if (target.sourceType != 0 || target.serverAddress == null) return false
        val current = connectionRepository.connection.value
        return target.serverAddress != current?.let { "${it.host}:${it.port}" }
    }

    suspend fun switchTo(target: HistoryPlaybackTarget): Boolean {
        val (host, port) = target.serverAddress?.let(::parseServerAddress) ?: return false
        return connectionRepository.connect(host, port).isSuccess
    }
}
