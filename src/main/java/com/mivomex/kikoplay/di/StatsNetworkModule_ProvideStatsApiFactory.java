/*
 * Creates the StatsApi from a Retrofit instance supplied by its provider, delegating to
 * StatsNetworkModule. The matching Retrofit comes from
 * StatsNetworkModule_ProvideStatsRetrofitFactory only if the wiring routes it there.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.remote.StatsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class StatsNetworkModule_ProvideStatsApiFactory implements Factory<StatsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private StatsNetworkModule_ProvideStatsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StatsApi get() {
    // Resolves Retrofit on each call and does not keep the result.
    return provideStatsApi(retrofitProvider.get());
  }

  public static StatsNetworkModule_ProvideStatsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new StatsNetworkModule_ProvideStatsApiFactory(retrofitProvider);
  }

  public static StatsApi provideStatsApi(Retrofit retrofit) {
    // Throws a NullPointerException if the module returns a null API.
    return Preconditions.checkNotNullFromProvides(StatsNetworkModule.INSTANCE.provideStatsApi(retrofit));
  }
}
