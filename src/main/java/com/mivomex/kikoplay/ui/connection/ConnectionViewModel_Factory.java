/*
 * Builds ConnectionViewModel objects for Dagger: create wraps a ConnectionRepository provider in a
 * factory, and each get call takes a repository from that provider and passes it to newInstance,
 * which calls the constructor.
 */
package com.mivomex.kikoplay.ui.connection;

import com.mivomex.kikoplay.data.repository.ConnectionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private ConnectionViewModel_Factory(
      Provider<ConnectionRepository> connectionRepositoryProvider) {
    this.connectionRepositoryProvider = connectionRepositoryProvider;
  }

  @Override
  public ConnectionViewModel get() {
    // The provider is asked anew on each call, so the repository is resolved only when a view
    // model is actually built.
    return newInstance(connectionRepositoryProvider.get());
  }

  public static ConnectionViewModel_Factory create(
      Provider<ConnectionRepository> connectionRepositoryProvider) {
    return new ConnectionViewModel_Factory(connectionRepositoryProvider);
  }

  public static ConnectionViewModel newInstance(ConnectionRepository connectionRepository) {
    return new ConnectionViewModel(connectionRepository);
  }
}
