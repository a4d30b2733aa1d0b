/*
 * Builds LocalVideosViewModel instances for Dagger. The factory holds a single repository
 * provider, and each get call asks that provider for a value and passes it to the static
 * newInstance, which calls the view model constructor.
 */
package com.mivomex.kikoplay.ui.local;

import com.mivomex.kikoplay.data.repository.LocalVideoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LocalVideosViewModel_Factory implements Factory<LocalVideosViewModel> {
  /**
   * This provider is read only inside get, never in the constructor, so creating the factory
   * builds no repository.
   */
  private final Provider<LocalVideoRepository> localVideoRepositoryProvider;

  private LocalVideosViewModel_Factory(Provider<LocalVideoRepository> localVideoRepositoryProvider) {
    this.localVideoRepositoryProvider = localVideoRepositoryProvider;
  }

  @Override
  public LocalVideosViewModel get() {
    return newInstance(localVideoRepositoryProvider.get());
  }

  public static LocalVideosViewModel_Factory create(
      Provider<LocalVideoRepository> localVideoRepositoryProvider) {
    return new LocalVideosViewModel_Factory(localVideoRepositoryProvider);
  }

  public static LocalVideosViewModel newInstance(LocalVideoRepository localVideoRepository) {
    return new LocalVideosViewModel(localVideoRepository);
  }
}
