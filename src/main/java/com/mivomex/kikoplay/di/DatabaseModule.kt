/*
 * Builds the Room database file "kikoplay.db" once per application component and derives each DAO
 * from it. The DAO providers carry no scope, so each injection calls the accessor again on that
 * same singleton database.
 */
package com.mivomex.kikoplay.di

import android.content.Context
import androidx.room.Room
import com.mivomex.kikoplay.data.local.AppDatabase
import com.mivomex.kikoplay.data.local.dao.CacheTaskDao
import com.mivomex.kikoplay.data.local.dao.ConnectionDao
import com.mivomex.kikoplay.data.local.dao.WatchHistoryDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "kikoplay.db").build()

    @Provides
    fun provideConnectionDao(db: AppDatabase): ConnectionDao = db.connectionDao()

    @Provides
    fun provideCacheTaskDao(db: AppDatabase): CacheTaskDao = db.cacheTaskDao()

    @Provides
    fun provideWatchHistoryDao(db: AppDatabase): WatchHistoryDao = db.watchHistoryDao()
}
