/*
 * Fills KikoPlayApplication's workerFactory field from a held provider.
 */
package com.mivomex.kikoplay;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class KikoPlayApplication_MembersInjector implements MembersInjector<KikoPlayApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private KikoPlayApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public void injectMembers(KikoPlayApplication instance) {
    // The provider's get() is called on each injection, so whether the same factory is reused
    // depends on how HiltWorkerFactory is bound.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static MembersInjector<KikoPlayApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new KikoPlayApplication_MembersInjector(workerFactoryProvider);
  }

  /**
   * Writes the field directly, so callers can inject an already-obtained factory without a
   * provider.
   */
  public static void injectWorkerFactory(KikoPlayApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
