/*
 * Builds CacheViewModel objects for Dagger: create wraps a CacheRepository provider in a factory,
 * and each get call takes a repository from that provider and passes it to newInstance, which
 * calls the constructor.
 */
package com.mivomex.kikoplay.ui.cache;

import com.mivomex.kikoplay.data.repository.CacheRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CacheViewModel_Factory implements Factory<CacheViewModel> {
  private final Provider<CacheRepository> cacheRepositoryProvider;

  private CacheViewModel_Factory(Provider<CacheRepository> cacheRepositoryProvider) {
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  @Override
  public CacheViewModel get() {
    // The provider is asked on every call, so the repository is resolved when the view model is
    // built.
    return newInstance(cacheRepositoryProvider.get());
  }

  public static CacheViewModel_Factory create(
      Provider<CacheRepository> cacheRepositoryProvider) {
    return new CacheViewModel_Factory(cacheRepositoryProvider);
  }

  public static CacheViewModel newInstance(CacheRepository cacheRepository) {
    return new CacheViewModel(cacheRepository);
  }
}
