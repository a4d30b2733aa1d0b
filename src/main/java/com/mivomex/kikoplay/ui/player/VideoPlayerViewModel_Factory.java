/*
 * Builds VideoPlayerViewModel instances from eleven providers. The private constructor only stores
 * them, and create is the outside way to obtain a factory. Each get call asks every provider once,
 * in the constructor's parameter order, and passes the results to newInstance. newInstance calls
 * the view model constructor directly, so it can also build one from values already in hand.
 */
package com.mivomex.kikoplay.ui.player;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.mivomex.kikoplay.data.remote.ConnectionManager;
import com.mivomex.kikoplay.data.remote.KikoPlayApi;
import com.mivomex.kikoplay.data.repository.CacheRepository;
import com.mivomex.kikoplay.data.repository.HiddenDanmakuSourceStore;
import com.mivomex.kikoplay.data.repository.PlaylistRepository;
import com.mivomex.kikoplay.data.repository.SettingsRepository;
import com.mivomex.kikoplay.data.repository.WatchHistoryRepository;
import com.mivomex.kikoplay.util.MediaUrlBuilder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class VideoPlayerViewModel_Factory implements Factory<VideoPlayerViewModel> {
  /**
   * Like the other ten providers, this one is read only inside get, so no dependency is built
   * until a view model is requested.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Typed as plain Context, although the newInstance parameter name calls it the app context.
   * Nothing here checks which kind of context is supplied.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<KikoPlayApi> apiProvider;

  private final Provider<MediaUrlBuilder> mediaUrlBuilderProvider;

  private final Provider<WatchHistoryRepository> watchHistoryRepositoryProvider;

  private final Provider<CacheRepository> cacheRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<HiddenDanmakuSourceStore> hiddenDanmakuSourceStoreProvider;

  /**
   * The kotlinx.serialization Json instance is handed to the view model unchanged.
   */
  private final Provider<Json> jsonProvider;

  /**
   * Each of the eleven parameters has a distinct type. Reordering them here but not in create,
   * newInstance or the assignments therefore fails to compile rather than wiring the wrong
   * dependency.
   */
  private VideoPlayerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> appContextProvider, Provider<KikoPlayApi> apiProvider,
      Provider<MediaUrlBuilder> mediaUrlBuilderProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<HiddenDanmakuSourceStore> hiddenDanmakuSourceStoreProvider,
      Provider<Json> jsonProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.appContextProvider = appContextProvider;
    this.apiProvider = apiProvider;
    this.mediaUrlBuilderProvider = mediaUrlBuilderProvider;
    this.watchHistoryRepositoryProvider = watchHistoryRepositoryProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.hiddenDanmakuSourceStoreProvider = hiddenDanmakuSourceStoreProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public VideoPlayerViewModel get() {
    // Java evaluates these arguments left to right, so the saved-state handle is fetched first and
    // Json last. If any provider throws, no view model is built and the providers after it are not
    // called.
    return newInstance(savedStateHandleProvider.get(), appContextProvider.get(), apiProvider.get(), mediaUrlBuilderProvider.get(), watchHistoryRepositoryProvider.get(), cacheRepositoryProvider.get(), playlistRepositoryProvider.get(), connectionManagerProvider.get(), settingsRepositoryProvider.get(), hiddenDanmakuSourceStoreProvider.get(), jsonProvider.get());
  }

  /**
   * Static entry point for wiring. It only stores the providers and calls none of them, so it is
   * cheap to invoke.
   */
  public static VideoPlayerViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> appContextProvider, Provider<KikoPlayApi> apiProvider,
      Provider<MediaUrlBuilder> mediaUrlBuilderProvider,
      Provider<WatchHistoryRepository> watchHistoryRepositoryProvider,
      Provider<CacheRepository> cacheRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<HiddenDanmakuSourceStore> hiddenDanmakuSourceStoreProvider,
      Provider<Json> jsonProvider) {
    return new VideoPlayerViewModel_Factory(savedStateHandleProvider, appContextProvider, apiProvider, mediaUrlBuilderProvider, watchHistoryRepositoryProvider, cacheRepositoryProvider, playlistRepositoryProvider, connectionManagerProvider, settingsRepositoryProvider, hiddenDanmakuSourceStoreProvider, jsonProvider);
  }

  /**
   * Builds the view model from already resolved values. Because get funnels through here,
   * construction happens in one place.
   */
  public static VideoPlayerViewModel newInstance(SavedStateHandle savedStateHandle,
      Context appContext, KikoPlayApi api, MediaUrlBuilder mediaUrlBuilder,
      WatchHistoryRepository watchHistoryRepository, CacheRepository cacheRepository,
      PlaylistRepository playlistRepository, ConnectionManager connectionManager,
      SettingsRepository settingsRepository, HiddenDanmakuSourceStore hiddenDanmakuSourceStore,
      Json json) {
    return new VideoPlayerViewModel(savedStateHandle, appContext, api, mediaUrlBuilder, watchHistoryRepository, cacheRepository, playlistRepository, connectionManager, settingsRepository, hiddenDanmakuSourceStore, json);
  }
}
