/*
 * Builds WatchHistoryViewModel objects from two providers, one for the watch-history repository
 * and one for the playback coordinator. create wraps both in a factory, and each get call resolves
 * them and passes the results to newInstance, which calls the constructor.
 */
package com.mivomex.kikoplay.ui.home;

import com.mivomex.kikoplay.data.repository.HistoryPlaybackCoordinator;
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WatchHistoryViewModel_Factory implements Factory<WatchHistoryViewModel> {
  /**
   * Both providers stay unresolved until get, so each view-model build asks them again.
   */
  private final Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

  private final Provider<HistoryPlaybackCoordinator> historyPlaybackCoordinatorProvider;

  private WatchHistoryViewModel_Factory(
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<HistoryPlaybackCoordinator> historyPlaybackCoordinatorProvider) {
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.historyPlaybackCoordinatorProvider = historyPlaybackCoordinatorProvider;
  }

  @Override
  public WatchHistoryViewModel get() {
    // The repository goes first and the coordinator second, matching the constructor's parameter
    // order.
    return newInstance(watchHistoryRepositoryProvider.get(), historyPlaybackCoordinatorProvider.get());
  }

  public static WatchHistoryViewModel_Factory create(
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<HistoryPlaybackCoordinator> historyPlaybackCoordinatorProvider) {
    return new WatchHistoryViewModel_Factory(watchHistoryRepositoryProvider, historyPlaybackCoordinatorProvider);
  }

  public static WatchHistoryViewModel newInstance(WatchHistoryRepository watchHistoryRepository,
      HistoryPlaybackCoordinator historyPlaybackCoordinator) {
    // Used by get, and can be called directly when both dependencies are already at hand.
    return new WatchHistoryViewModel(watchHistoryRepository, historyPlaybackCoordinator);
  }
}
