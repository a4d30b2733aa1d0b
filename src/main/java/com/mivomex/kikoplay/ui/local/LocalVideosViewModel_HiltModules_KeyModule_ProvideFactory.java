/*
 * Supplies the key-set entry from KeyModule.provide as a Dagger factory. The get method boxes the
 * static boolean result.
 */
package com.mivomex.kikoplay.ui.local;

import dagger.internal.Factory;

public final class LocalVideosViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LocalVideosViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LocalVideosViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, when create first touches this class, so every
   * create call returns the same factory.
   */
  private static final class InstanceHolder {
    static final LocalVideosViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocalVideosViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
