/*
 * Supplies MediaUrlBuilder instances for dependency injection. create wraps a ConnectionManager
 * provider. Each get call takes a ConnectionManager from that provider and passes it to
 * newInstance, which calls the constructor directly.
 */
package com.mivomex.kikoplay.util;

import com.mivomex.kikoplay.data.remote.ConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaUrlBuilder_Factory implements Factory<MediaUrlBuilder> {
  private final Provider<ConnectionManager> connectionManagerProvider;

  private MediaUrlBuilder_Factory(Provider<ConnectionManager> connectionManagerProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
  }

  @Override
  public MediaUrlBuilder get() {
    // Each call asks the provider again and builds a new MediaUrlBuilder.
    return newInstance(connectionManagerProvider.get());
  }

  public static MediaUrlBuilder_Factory create(Provider<ConnectionManager> connectionManagerProvider) {
    return new MediaUrlBuilder_Factory(connectionManagerProvider);
  }

  public static MediaUrlBuilder newInstance(ConnectionManager connectionManager) {
    return new MediaUrlBuilder(connectionManager);
  }
}
