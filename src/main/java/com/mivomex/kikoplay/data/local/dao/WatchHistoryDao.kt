/*
 * Room queries over the watch-history table: two observed views sorted newest updatedAt first, a
 * lookup by mediaId, an upsert and two deletes.
 */
package com.mivomex.kikoplay.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchHistoryDao {
    @Query("SELECT * FROM watch_history ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<WatchHistoryEntity>>

    /**
     * Emits null while the table is empty, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM watch_history ORDER BY updatedAt DESC LIMIT 1")
    fun observeLatest(): Flow<WatchHistoryEntity?>

    @Query("SELECT * FROM watch_history WHERE mediaId = :mediaId")
    suspend fun get(mediaId: String): WatchHistoryEntity?

    /** One row per episode: a new play of it replaces the old one. */
    @Upsert
    suspend fun upsert(entry: WatchHistoryEntity)

    /**
     * A mediaId with no row deletes nothing.
     */
    @Query("DELETE FROM watch_history WHERE mediaId = :mediaId")
    suspend fun delete(mediaId: String)

    @Query("DELETE FROM watch_history")
    suspend fun clear()
}
