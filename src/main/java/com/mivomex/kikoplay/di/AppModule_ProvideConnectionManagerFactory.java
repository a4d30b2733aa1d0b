/*
 * Supplies the ConnectionManager from AppModule. The factory needs no inputs, so one shared
 * factory instance serves every request.
 */
package com.mivomex.kikoplay.di;

import com.mivomex.kikoplay.data.remote.ConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideConnectionManagerFactory implements Factory<ConnectionManager> {
  @Override
  public ConnectionManager get() {
    return provideConnectionManager();
  }

  public static AppModule_ProvideConnectionManagerFactory create() {
    // Returns the holder's single instance. The JVM initializes InstanceHolder once, on the first
    // call here, so every caller gets the same object without locking.
    return InstanceHolder.INSTANCE;
  }

  public static ConnectionManager provideConnectionManager() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConnectionManager());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideConnectionManagerFactory INSTANCE = new AppModule_ProvideConnectionManagerFactory();
  }
}
