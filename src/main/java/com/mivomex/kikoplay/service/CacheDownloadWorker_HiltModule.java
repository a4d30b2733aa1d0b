package com.mivomex.kikoplay.service;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * A module that binds the {@link WorkerAssistedFactory} for {@link CacheDownloadWorker} into a
 * multi-binding map.
 */
@dagger.Module
public interface CacheDownloadWorker_HiltModule {
  /**
   * The key must equal the worker's fully qualified class name; moving or renaming
   * CacheDownloadWorker without updating it breaks the lookup.
   */
  @Binds
  @IntoMap
  @StringKey("com.mivomex.kikoplay.service.CacheDownloadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(CacheDownloadWorker_AssistedFactory factory);
}
