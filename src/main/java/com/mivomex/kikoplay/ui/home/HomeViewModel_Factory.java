/*
 * Builds HomeViewModel objects from six dependency providers. create stores the providers in a new
 * factory, and each get call resolves every provider once and hands the results to newInstance.
 * The factory keeps neither the resolved objects nor the view model, so each get call constructs a
 * new HomeViewModel. Callers that already hold all six dependencies can call newInstance directly
 * and skip the providers.
 */
package com.mivomex.kikoplay.ui.home;

import com.mivomex.kikoplay.data.remote.ConnectionManager;
import com.mivomex.kikoplay.data.repository.CacheRepository;
import com.mivomex.kikoplay.data.repository.HistoryPlaybackCoordinator;
import com.mivomex.kikoplay.data.repository.PlaylistRepository;
import com.mivomex.kikoplay.data.repository.SettingsRepository;
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * The providers are kept unresolved so that dependencies are fetched when a view model is built,
   * not when the factory is made.
   */
  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<HistoryPlaybackCoordinator> historyPlaybackCoordinatorProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<CacheRepository> cacheRepositoryProvider;

  /**
   * The constructor is private, so create is the only way to build the factory. It stores the six
   * providers in the same order as the fields.
   */
  private HomeViewModel_Factory(Provider<ConnectionManager> connectionManagerProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<HistoryPlaybackCoordinator> historyPlaybackCoordinatorProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider) {
    this.connectionManagerProvider = connectionManagerProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.historyPlaybackCoordinatorProvider = historyPlaybackCoordinatorProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each provider is called once per get, in the order of the constructor's parameters. All six
    // types differ, so a misordered argument fails to compile instead of wiring the wrong
    // dependency.
    return newInstance(connectionManagerProvider.get(), watchHistoryRepositoryProvider.get(), playlistRepositoryProvider.get(), historyPlaybackCoordinatorProvider.get(), settingsRepositoryProvider.get(), cacheRepositoryProvider.get());
  }

  /**
   * The providers are passed straight through with no null checks, so a null provider only fails
   * later, when get calls it.
   */
  public static HomeViewModel_Factory create(
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<HistoryPlaybackCoordinator> historyPlaybackCoordinatorProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider) {
    return new HomeViewModel_Factory(connectionManagerProvider, watchHistoryRepositoryProvider, playlistRepositoryProvider, historyPlaybackCoordinatorProvider, settingsRepositoryProvider, cacheRepositoryProvider);
  }

  /**
   * Calls the HomeViewModel constructor directly with dependencies that are already resolved,
   * bypassing the providers.
   */
  public static HomeViewModel newInstance(ConnectionManager connectionManager,
      WatchHistoryRepository watchHistoryRepository, PlaylistRepository playlistRepository,
      HistoryPlaybackCoordinator historyPlaybackCoordinator,
      SettingsRepository settingsRepository, CacheRepository cacheRepository) {
    return new HomeViewModel(connectionManager, watchHistoryRepository, playlistRepository, historyPlaybackCoordinator, settingsRepository, cacheRepository);
  }
}
