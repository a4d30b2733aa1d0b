/*
 * Builds the main OkHttpClient from a BaseUrlInterceptor via NetworkModule. The interceptor itself
 * comes from a ConnectionManager through the neighbouring interceptor factory. This client differs
 * from the stats client, whose factory takes no interceptor.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.remote.BaseUrlInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<BaseUrlInterceptor> baseUrlInterceptorProvider;

  private NetworkModule_ProvideOkHttpClientFactory(
      Provider<BaseUrlInterceptor> baseUrlInterceptorProvider) {
    this.baseUrlInterceptorProvider = baseUrlInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Pulls the interceptor from its provider on each call, so any change in how that provider
    // resolves reaches every new client.
    return provideOkHttpClient(baseUrlInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<BaseUrlInterceptor> baseUrlInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(baseUrlInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(BaseUrlInterceptor baseUrlInterceptor) {
    // Rejects a null client from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(baseUrlInterceptor));
  }
}
