/*
 * Supplies the key-set entry from KeyModule.provide as a Dagger factory. The get method boxes the
 * static boolean result.
 */
package com.mivomex.kikoplay.ui.playlist;

import dagger.internal.Factory;

public final class PlaylistBrowserViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlaylistBrowserViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlaylistBrowserViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, when create first touches this class, so every
   * create call returns the same shared factory.
   */
  private static final class InstanceHolder {
    static final PlaylistBrowserViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaylistBrowserViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
