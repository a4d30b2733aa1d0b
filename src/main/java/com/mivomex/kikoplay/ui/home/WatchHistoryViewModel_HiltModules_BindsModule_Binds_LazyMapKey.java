/*
 * Holds the class-name string used as the lazy key for BindsModule's WatchHistoryViewModel entry.
 */
package com.mivomex.kikoplay.ui.home;

public final class WatchHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WatchHistoryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.mivomex.kikoplay.ui.home.WatchHistoryViewModel";
}
