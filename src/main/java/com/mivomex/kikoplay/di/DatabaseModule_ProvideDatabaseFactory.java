/*
 * Supplies AppDatabase to injection. get() pulls a Context from its provider and passes it to
 * DatabaseModule.provideDatabase through the static method, which rejects a null result. create()
 * is the only way to get a factory, while the static method can be called on its own with a
 * Context.
 */
package com.mivomex.kikoplay.di;

import android.content.Context;

import com.mivomex.kikoplay.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  /**
   * Kept unresolved until get(), so building the factory needs no Context yet.
   */
  private final Provider<Context> contextProvider;

  private DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    // Builds a new database object on every call; the component's scope keeps one.
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  public static AppDatabase provideDatabase(Context context) {
    // Null from DatabaseModule throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
  }
}
