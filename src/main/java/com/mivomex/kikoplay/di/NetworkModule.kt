/*
 * Provides the main HTTP stack as app-wide singletons. BaseUrlInterceptor is built around the
 * shared ConnectionManager. The OkHttpClient runs every request through that interceptor. Retrofit
 * is built over that client on BaseUrlInterceptor.PLACEHOLDER_BASE_URL, and KikoPlayApi is created
 * from it. The unqualified Json here is also what StatsNetworkModule's Retrofit and
 * CacheDownloadWorker receive.
 */
package com.mivomex.kikoplay.di

import com.mivomex.kikoplay.data.remote.BaseUrlInterceptor
import com.mivomex.kikoplay.data.remote.ConnectionManager
import com.mivomex.kikoplay.data.remote.KikoPlayApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        // Responses with fields the models lack still parse instead of throwing.
        ignoreUnknownKeys = true
        // Requests carry their default values too (e.g. a null preview), as the server expects every key.
        encodeDefaults = true
    }

    @Provides
    @Singleton
    fun provideBaseUrlInterceptor(connectionManager: ConnectionManager): BaseUrlInterceptor =
        BaseUrlInterceptor(connectionManager)

    @Provides
    @Singleton
    fun provideOkHttpClient(baseUrlInterceptor: BaseUrlInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(baseUrlInterceptor)
            .connectTimeout(5, TimeUnit.SECONDS)
            .build()

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl(BaseUrlInterceptor.PLACEHOLDER_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    @Provides
    @Singleton
    fun provideKikoPlayApi(retrofit: Retrofit): KikoPlayApi = retrofit.create(KikoPlayApi::class.java)
}
