/*
 * Adapts CacheDownloadWorker_Factory to the assisted-factory interface, so a worker can be made
 * from just a Context and WorkerParameters. CacheDownloadWorker_HiltModule binds that interface
 * into a map keyed by the worker's class name.
 */
package com.mivomex.kikoplay.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class CacheDownloadWorker_AssistedFactory_Impl implements CacheDownloadWorker_AssistedFactory {
  private final CacheDownloadWorker_Factory delegateFactory;

  CacheDownloadWorker_AssistedFactory_Impl(CacheDownloadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public CacheDownloadWorker create(Context context, WorkerParameters params) {
    // The delegate supplies the injected HTTP client, DAO and Json. Only context and params come
    // from the caller.
    return delegateFactory.get(context, params);
  }

  public static Provider<CacheDownloadWorker_AssistedFactory> create(
      CacheDownloadWorker_Factory delegateFactory) {
    // InstanceFactory wraps this one implementation object, so each get on the returned provider
    // yields that same instance.
    return InstanceFactory.create(new CacheDownloadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<CacheDownloadWorker_AssistedFactory> createFactoryProvider(CacheDownloadWorker_Factory delegateFactory) {
    // Wraps a new implementation object just as create does, but types the result as Dagger's own
    // Provider interface.
    return InstanceFactory.create(new CacheDownloadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
