/*
 * Builds a CacheTaskDao by taking the AppDatabase from its injected provider and passing it to
 * DatabaseModule's provider method. A null result is rejected before it reaches callers.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.local.AppDatabase;
import com.mivomex.kikoplay.data.local.dao.CacheTaskDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideCacheTaskDaoFactory implements Factory<CacheTaskDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideCacheTaskDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CacheTaskDao get() {
    // The database provider is asked again on every call, so the DAO comes from whatever database
    // that provider returns at that moment.
    return provideCacheTaskDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCacheTaskDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideCacheTaskDaoFactory(dbProvider);
  }

  public static CacheTaskDao provideCacheTaskDao(AppDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCacheTaskDao(db));
  }
}
