/*
 * Registers CacheViewModel through two Dagger modules under the same lazy class key. BindsModule
 * puts the view model into the map marked HiltViewModelMap. KeyModule puts a true flag into the
 * KeySet map, which records that a binding for this class exists.
 */
package com.mivomex.kikoplay.ui.cache;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CacheViewModel_HiltModules {
  private CacheViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(CacheViewModel.class)
    public abstract ViewModel binds(CacheViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(CacheViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
