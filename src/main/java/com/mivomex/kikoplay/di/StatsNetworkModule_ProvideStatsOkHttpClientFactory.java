/*
 * Supplies the stats OkHttpClient from StatsNetworkModule. It takes no inputs, unlike the main
 * client built around a BaseUrlInterceptor.
 */
package com.mivomex.kikoplay.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class StatsNetworkModule_ProvideStatsOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideStatsOkHttpClient();
  }

  public static StatsNetworkModule_ProvideStatsOkHttpClientFactory create() {
    // The holder class is initialized once, on first access, so every caller shares this one
    // factory object.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideStatsOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(StatsNetworkModule.INSTANCE.provideStatsOkHttpClient());
  }

  private static final class InstanceHolder {
    static final StatsNetworkModule_ProvideStatsOkHttpClientFactory INSTANCE = new StatsNetworkModule_ProvideStatsOkHttpClientFactory();
  }
}
