/*
 * Registers WatchHistoryViewModel through two Dagger modules sharing one lazy class key.
 * BindsModule adds the view model to the map marked HiltViewModelMap, and KeyModule adds a true
 * flag to the KeySet map, recording that this class has a binding.
 */
package com.mivomex.kikoplay.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WatchHistoryViewModel_HiltModules {
  private WatchHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(WatchHistoryViewModel.class)
    public abstract ViewModel binds(WatchHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(WatchHistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
