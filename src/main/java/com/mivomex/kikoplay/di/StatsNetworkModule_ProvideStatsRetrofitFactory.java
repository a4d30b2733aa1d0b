/*
 * Assembles the stats Retrofit from an OkHttpClient and a Json instance, both taken from
 * providers, through StatsNetworkModule. Its output is the input that
 * StatsNetworkModule_ProvideStatsApiFactory expects.
 */
package com.mivomex.kikoplay.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class StatsNetworkModule_ProvideStatsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Json> jsonProvider;

  private StatsNetworkModule_ProvideStatsRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are queried on every call, client first and then Json. Neither value is
    // stored, so each Retrofit gets whatever the providers return at that moment.
    return provideStatsRetrofit(okHttpClientProvider.get(), jsonProvider.get());
  }

  public static StatsNetworkModule_ProvideStatsRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Json> jsonProvider) {
    return new StatsNetworkModule_ProvideStatsRetrofitFactory(okHttpClientProvider, jsonProvider);
  }

  public static Retrofit provideStatsRetrofit(OkHttpClient okHttpClient, Json json) {
    // A null Retrofit from the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(StatsNetworkModule.INSTANCE.provideStatsRetrofit(okHttpClient, json));
  }
}
