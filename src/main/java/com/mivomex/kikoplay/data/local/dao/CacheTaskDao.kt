package com.mivomex.kikoplay.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CacheTaskDao {
    /** Everything not finished yet: queued, running, paused and failed tasks, oldest first. */
    @Query("SELECT * FROM cache_tasks WHERE state != 3 ORDER BY createdAt")
    fun observeActive(): Flow<List<CacheTaskEntity>>

    @Query("SELECT * FROM cache_tasks WHERE state = 3 ORDER BY createdAt DESC")
    fun observeCompleted(): Flow<List<CacheTaskEntity>>

    @Query("SELECT * FROM cache_tasks WHERE mediaId = :mediaId AND serverAddress = :serverAddress")
    suspend fun get(mediaId: String, serverAddress: String): CacheTaskEntity?

    /** The same episode may be cached from several servers. */
    @Query("SELECT * FROM cache_tasks WHERE mediaId = :mediaId ORDER BY createdAt DESC")
    suspend fun getAll(mediaId: String): List<CacheTaskEntity>

    /** Returns -1 when the task already exists, so enqueueing twice starts no second download. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(task: CacheTaskEntity): Long

    @Query("UPDATE cache_tasks SET state = :state WHERE mediaId = :mediaId AND serverAddress = :serverAddress")
    suspend fun setState(mediaId: String, serverAddress: String, state: Int)

    /**
     * Changes only a queued or running task, so a pause that races the worker is not overwritten
     * by its start or failure. Returns 0 when the task is paused, finished or gone.
     */
    @Query(
        "UPDATE cache_tasks SET state = :state WHERE mediaId = :mediaId AND serverAddress = :serverAddress " +
            "AND state IN (0, 1)"
    )
    suspend fun setRunningState(mediaId: String, serverAddress: String, state: Int): Int

    @Query(
        "UPDATE cache_tasks SET downloadedBytes = :downloadedBytes, totalBytes = :totalBytes " +
            "WHERE mediaId = :mediaId AND serverAddress = :serverAddress"
    )
    suspend fun setProgress(mediaId: String, serverAddress: String, downloadedBytes: Long, totalBytes: Long)

    @Query(
        "UPDATE cache_tasks SET state = 3, localPath = :localPath " +
            "WHERE mediaId = :mediaId AND serverAddress = :serverAddress"
    )
    suspend fun complete(mediaId: String, serverAddress: String, localPath: String)

    @Delete
    suspend fun delete(task: CacheTaskEntity)
}
