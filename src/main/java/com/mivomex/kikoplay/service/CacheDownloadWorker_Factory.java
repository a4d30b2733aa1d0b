/*
 * Creates CacheDownloadWorker objects by joining a caller's Context and WorkerParameters with an
 * OkHttpClient, CacheTaskDao and Json taken from injected providers. Its get method is what
 * CacheDownloadWorker_AssistedFactory_Impl calls for each new worker. The providers are fixed at
 * construction, but their values are resolved per worker.
 */
package com.mivomex.kikoplay.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.mivomex.kikoplay.data.local.dao.CacheTaskDao;

import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class CacheDownloadWorker_Factory {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<CacheTaskDao> cacheTaskDaoProvider;

  private final Provider<Json> jsonProvider;

  private CacheDownloadWorker_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<CacheTaskDao> cacheTaskDaoProvider, Provider<Json> jsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.cacheTaskDaoProvider = cacheTaskDaoProvider;
    this.jsonProvider = jsonProvider;
  }

  public CacheDownloadWorker get(Context context, WorkerParameters params) {
    // All three providers are queried on every call, in constructor argument order: client, DAO,
    // then Json. A worker therefore never reuses values cached in this factory.
    return newInstance(context, params, okHttpClientProvider.get(), cacheTaskDaoProvider.get(), jsonProvider.get());
  }

  public static CacheDownloadWorker_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<CacheTaskDao> cacheTaskDaoProvider, Provider<Json> jsonProvider) {
    return new CacheDownloadWorker_Factory(okHttpClientProvider, cacheTaskDaoProvider, jsonProvider);
  }

  /**
   * Bypasses the providers entirely, so the caller must pass every dependency itself, such as in
   * tests or hand-built wiring.
   */
  public static CacheDownloadWorker newInstance(Context context, WorkerParameters params,
      OkHttpClient okHttpClient, CacheTaskDao cacheTaskDao, Json json) {
    return new CacheDownloadWorker(context, params, okHttpClient, cacheTaskDao, json);
  }
}
