/*
 * Supplies WatchHistoryDao to injection. get() asks its AppDatabase provider for the database and
 * hands it to DatabaseModule.provideWatchHistoryDao through the static method, which rejects null.
 * Instances come only from create(), which wraps the provider without calling it, so nothing is
 * resolved until the first get().
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.local.AppDatabase;
import com.mivomex.kikoplay.data.local.dao.WatchHistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideWatchHistoryDaoFactory implements Factory<WatchHistoryDao> {
  private final Provider<AppDatabase> dbProvider;

  private DatabaseModule_ProvideWatchHistoryDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WatchHistoryDao get() {
    // The database is fetched from its provider each time, so the DAO follows its scope.
    return provideWatchHistoryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideWatchHistoryDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideWatchHistoryDaoFactory(dbProvider);
  }

  public static WatchHistoryDao provideWatchHistoryDao(AppDatabase db) {
    // Null from DatabaseModule throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWatchHistoryDao(db));
  }
}
