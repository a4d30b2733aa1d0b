/*
 * Binds one ConnectionManager, built with no arguments, for the whole application component, so
 * every injection site shares that instance.
 */
package com.mivomex.kikoplay.di

import com.mivomex.kikoplay.data.remote.ConnectionManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideConnectionManager(): ConnectionManager = ConnectionManager()
}
