/*
 * Turns a ConnectionManager into a BaseUrlInterceptor through NetworkModule. The interceptor
 * produced here is the input that NetworkModule_ProvideOkHttpClientFactory uses to build its
 * OkHttpClient. A ConnectionManager change therefore flows into the HTTP client through this
 * factory.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.remote.BaseUrlInterceptor;
import com.mivomex.kikoplay.data.remote.ConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideBaseUrlInterceptorFactory implements Factory<BaseUrlInterceptor> {
  private final Provider<ConnectionManager> connectionManagerProvider;

  private NetworkModule_ProvideBaseUrlInterceptorFactory(
      Provider<ConnectionManager> connectionManagerProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
  }

  @Override
  public BaseUrlInterceptor get() {
    // The ConnectionManager provider is resolved on each get, so this factory holds no
    // ConnectionManager of its own.
    return provideBaseUrlInterceptor(connectionManagerProvider.get());
  }

  public static NetworkModule_ProvideBaseUrlInterceptorFactory create(
      Provider<ConnectionManager> connectionManagerProvider) {
    return new NetworkModule_ProvideBaseUrlInterceptorFactory(connectionManagerProvider);
  }

  public static BaseUrlInterceptor provideBaseUrlInterceptor(ConnectionManager connectionManager) {
    // A null interceptor from the module fails here with a NullPointerException, not later inside
    // the HTTP client.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBaseUrlInterceptor(connectionManager));
  }
}
