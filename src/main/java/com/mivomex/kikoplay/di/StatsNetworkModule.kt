/*
 * Provides a separate HTTP stack for StatsApi, set apart by two qualifier annotations. It is a
 * plain OkHttpClient with a 5-second connect timeout and no interceptors, plus a Retrofit over it
 * that uses the shared Json converter. StatsApi is created from the qualified Retrofit, so its
 * requests skip BaseUrlInterceptor. An unqualified OkHttpClient or Retrofit injection still gets
 * NetworkModule's bindings.
 */
package com.mivomex.kikoplay.di

import com.mivomex.kikoplay.data.remote.StatsApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The stats server's own client, apart from NetworkModule's, which rewrites hosts. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class StatsHttpClient

/**
 * Without this qualifier there would be two Retrofit bindings of the same type, and injection
 * could not tell them apart.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class StatsRetrofit

@Module
@InstallIn(SingletonComponent::class)
object StatsNetworkModule {
    @Provides
    @Singleton
    @StatsHttpClient
    fun provideStatsOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build()

    /** Every StatsApi call names its full URL (the address is a setting), so the base is a placeholder. */
    @Provides
    @Singleton
    @StatsRetrofit
    fun provideStatsRetrofit(@StatsHttpClient okHttpClient: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl("http://stats.invalid/")
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    /**
     * StatsApi has only this one binding, so it needs no qualifier of its own.
     */
    @Provides
    @Singleton
    fun provideStatsApi(@StatsRetrofit retrofit: Retrofit): StatsApi = retrofit.create(StatsApi::class.java)
}
