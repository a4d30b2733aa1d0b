/*
 * Injects four repository fields into MainActivity: connection, cache, settings and stats. Each
 * comes from its own provider, which the injector holds. create() captures the providers once, and
 * injectMembers() later pulls one value from each and assigns it through the matching static
 * setter.
 */
package com.mivomex.kikoplay;

import com.mivomex.kikoplay.data.repository.CacheRepository;
import com.mivomex.kikoplay.data.repository.ConnectionRepository;
import com.mivomex.kikoplay.data.repository.SettingsRepository;
import com.mivomex.kikoplay.data.repository.StatsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private final Provider<CacheRepository> cacheRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<StatsRepository> statsRepositoryProvider;

  /**
   * Private, so instances come only from create(). The four providers are stored as given and
   * never replaced.
   */
  private MainActivity_MembersInjector(Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<StatsRepository> statsRepositoryProvider) {
    this.connectionRepositoryProvider = connectionRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.statsRepositoryProvider = statsRepositoryProvider;
  }

  /**
   * Assigns the fields in a fixed order: connection, cache, settings, stats. Each get() is called
   * per injection, so a second call on the same activity reassigns all four fields. Whether those
   * are new objects depends on each repository's scope. If one get() throws, the fields before it
   * are already set and the later ones are not.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectConnectionRepository(instance, connectionRepositoryProvider.get());
    injectCacheRepository(instance, cacheRepositoryProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectStatsRepository(instance, statsRepositoryProvider.get());
  }

  /**
   * Factory used to build the injector; the argument order must match the constructor's parameter
   * order.
   */
  public static MembersInjector<MainActivity> create(
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<StatsRepository> statsRepositoryProvider) {
    return new MainActivity_MembersInjector(connectionRepositoryProvider, cacheRepositoryProvider, settingsRepositoryProvider, statsRepositoryProvider);
  }

  /**
   * Each static setter assigns one field directly. This lets a caller set a single repository
   * without going through the providers.
   */
  public static void injectConnectionRepository(MainActivity instance,
      ConnectionRepository connectionRepository) {
    instance.connectionRepository = connectionRepository;
  }

  public static void injectCacheRepository(MainActivity instance, CacheRepository cacheRepository) {
    instance.cacheRepository = cacheRepository;
  }

  public static void injectSettingsRepository(MainActivity instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectStatsRepository(MainActivity instance, StatsRepository statsRepository) {
    instance.statsRepository = statsRepository;
  }
}
