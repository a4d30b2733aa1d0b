package com.mivomex.kikoplay.service;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Assisted factory for creating {@link CacheDownloadWorker} instances with runtime parameters.
 */
@AssistedFactory
public interface CacheDownloadWorker_AssistedFactory extends WorkerAssistedFactory<CacheDownloadWorker> {}
