package com.mivomex.kikoplay.data.repository

import com.mivomex.kikoplay.data.local.dao.WatchHistoryDao
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** The local watch history: the latest play of each episode, newest first. */
@Singleton
class WatchHistoryRepository @Inject constructor(
    private val dao: WatchHistoryDao
) {
    val history: Flow<List<WatchHistoryEntity>> = dao.observeAll()

    /** Home's "continue watching" entry. */
    val latest: Flow<WatchHistoryEntity?> = dao.observeLatest()

    /**
     * Stores this play of mediaId and returns the thumbnail kept with it: the new one, or the one
     * stored before when no frame could be had this time.
     */
    suspend fun record(
        mediaId: String,
        title: String,
        animeTitle: String?,
        positionMs: Long,
        durationMs: Long,
        state: Int,
        sourceType: Int,
        isCached: Boolean,
        mediaUrl: String?,
        localPath: String?,
        thumbnailData: ByteArray?,
        danmuPool: String?,
        playbackServer: String?,
    ): ByteArray? {
        val thumbnail = thumbnailData ?: dao.get(mediaId)?.thumbnail
        dao.upsert(
            WatchHistoryEntity(
                mediaId = mediaId,
                title = title,
                animeTitle = animeTitle,
                positionMs = positionMs,
                durationMs = durationMs,
                playTimeState = state,
                sourceType = sourceType,
                isCached = isCached,
                mediaUrl = mediaUrl,
                localPath = localPath,
                thumbnail = thumbnail,
                danmuPool = danmuPool,
                playbackServer = playbackServer,
                updatedAt = System.currentTimeMillis()
            )
        )
        return thumbnail
    }

    suspend fun delete(mediaId: String) = dao.delete(mediaId)

    suspend fun clear() = dao.clear()
}
