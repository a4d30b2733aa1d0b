/*
 * Produces the KikoPlayApi by passing a Retrofit instance from its provider to NetworkModule.
 * Which Retrofit that provider yields is decided by the provider wiring, not by this class.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.remote.KikoPlayApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideKikoPlayApiFactory implements Factory<KikoPlayApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideKikoPlayApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public KikoPlayApi get() {
    // Resolves Retrofit on every call, then delegates to the static provider method.
    return provideKikoPlayApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideKikoPlayApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideKikoPlayApiFactory(retrofitProvider);
  }

  public static KikoPlayApi provideKikoPlayApi(Retrofit retrofit) {
    // Null from the module's API creation throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideKikoPlayApi(retrofit));
  }
}
