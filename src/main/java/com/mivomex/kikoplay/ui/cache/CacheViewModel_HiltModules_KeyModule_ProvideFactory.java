/*
 * Exposes KeyModule's true flag as a Dagger factory. Both get and the static provide delegate to
 * KeyModule.provide, and create always returns one shared instance that holds no state.
 */
package com.mivomex.kikoplay.ui.cache;

import dagger.internal.Factory;

public final class CacheViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CacheViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return CacheViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CacheViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building the single instance until create first reads it.
   */
  private static final class InstanceHolder {
    static final CacheViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CacheViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
