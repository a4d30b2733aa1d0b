/*
 * Registers LocalVideosViewModel with Hilt's view-model map under a lazy class key. BindsModule
 * maps that key to the view model, bound as ViewModel, and KeyModule puts the same key into the
 * key set. Its value is always true, so an entry there only marks that the key is present.
 */
package com.mivomex.kikoplay.ui.local;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LocalVideosViewModel_HiltModules {
  private LocalVideosViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(LocalVideosViewModel.class)
    public abstract ViewModel binds(LocalVideosViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(LocalVideosViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
