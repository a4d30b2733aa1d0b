/*
 * Room database with three tables: saved server connections, cache download tasks and watch
 * history. Each table is reached through the DAO that Room generates for it.
 */
package com.mivomex.kikoplay.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.mivomex.kikoplay.data.local.dao.CacheTaskDao
import com.mivomex.kikoplay.data.local.dao.ConnectionDao
import com.mivomex.kikoplay.data.local.dao.WatchHistoryDao
import com.mivomex.kikoplay.data.local.entity.CacheTaskEntity
import com.mivomex.kikoplay.data.local.entity.ConnectionEntity
import com.mivomex.kikoplay.data.local.entity.WatchHistoryEntity

/**
 * Any column change to these entities needs a higher version so Room sees the schema change.
 */
@Database(
    entities = [ConnectionEntity::class, CacheTaskEntity::class, WatchHistoryEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun connectionDao(): ConnectionDao
    abstract fun cacheTaskDao(): CacheTaskDao
    abstract fun watchHistoryDao(): WatchHistoryDao
}
