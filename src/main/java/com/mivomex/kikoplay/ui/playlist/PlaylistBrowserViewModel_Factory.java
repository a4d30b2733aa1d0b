/*
 * Builds PlaylistBrowserViewModel instances from five providers: the playlist, connection, cache
 * and settings repositories and the API. The private constructor stores them and create exposes
 * it. Each get call reads every provider once, in that order, and hands the values to newInstance,
 * which calls the view model constructor.
 */
package com.mivomex.kikoplay.ui.playlist;

import com.mivomex.kikoplay.data.remote.KikoPlayApi;
import com.mivomex.kikoplay.data.repository.CacheRepository;
import com.mivomex.kikoplay.data.repository.ConnectionRepository;
import com.mivomex.kikoplay.data.repository.PlaylistRepository;
import com.mivomex.kikoplay.data.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaylistBrowserViewModel_Factory implements Factory<PlaylistBrowserViewModel> {
  /**
   * Providers are only stored here and read in get, so building the factory builds none of the
   * repositories.
   */
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<ConnectionRepository> connectionRepositoryProvider;

  private final Provider<CacheRepository> cacheRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<KikoPlayApi> apiProvider;

  /**
   * All five parameters have distinct types. The order here, in create and in newInstance cannot
   * be mixed up without a compile error.
   */
  private PlaylistBrowserViewModel_Factory(
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KikoPlayApi> apiProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.connectionRepositoryProvider = connectionRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public PlaylistBrowserViewModel get() {
    // Arguments evaluate left to right, so the playlist repository is fetched first and the API
    // last. An exception from any provider stops the build before the view model is constructed.
    return newInstance(playlistRepositoryProvider.get(), connectionRepositoryProvider.get(), cacheRepositoryProvider.get(), settingsRepositoryProvider.get(), apiProvider.get());
  }

  public static PlaylistBrowserViewModel_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<ConnectionRepository> connectionRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<KikoPlayApi> apiProvider) {
    return new PlaylistBrowserViewModel_Factory(playlistRepositoryProvider, connectionRepositoryProvider, cacheRepositoryProvider, settingsRepositoryProvider, apiProvider);
  }

  public static PlaylistBrowserViewModel newInstance(PlaylistRepository playlistRepository,
      ConnectionRepository connectionRepository, CacheRepository cacheRepository,
      SettingsRepository settingsRepository, KikoPlayApi api) {
    return new PlaylistBrowserViewModel(playlistRepository, connectionRepository, cacheRepository, settingsRepository, api);
  }
}
