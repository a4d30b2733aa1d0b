/*
 * Builds a ConnectionDao by handing the AppDatabase from its injected provider to DatabaseModule's
 * provider method. It takes the same database input as the CacheTaskDao factory.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.local.AppDatabase;
import com.mivomex.kikoplay.data.local.dao.ConnectionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideConnectionDaoFactory implements Factory<ConnectionDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideConnectionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ConnectionDao get() {
    // The database is fetched fresh from the provider on each call and is never cached in this
    // factory.
    return provideConnectionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideConnectionDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideConnectionDaoFactory(dbProvider);
  }

  public static ConnectionDao provideConnectionDao(AppDatabase db) {
    // Throws a NullPointerException instead of passing on a null DAO from the module.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideConnectionDao(db));
  }
}
