package com.mivomex.kikoplay.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ConnectionDao {
    @Query("SELECT * FROM connections ORDER BY lastConnectedAt DESC")
    fun observeAll(): Flow<List<ConnectionEntity>>

    @Query("SELECT * FROM connections ORDER BY lastConnectedAt DESC LIMIT 1")
    suspend fun getLatest(): ConnectionEntity?

    /** host and port are the key: connecting again only moves the entry to the top. */
    @Upsert
    suspend fun upsert(entity: ConnectionEntity)

    @Delete
    suspend fun delete(entity: ConnectionEntity)
}
